package com.weldavel.tools;

/**
 * Action run when an ActionClickableSpan is tapped.
 */
public interface ClickAction {
    /**
     * Takes no arguments, so an action holds whatever view or data it needs itself.
     */
    void execute();
}
