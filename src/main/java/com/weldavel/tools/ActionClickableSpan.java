package com.weldavel.tools;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that runs the given action. The TextView needs a link movement method
 * (WeldavelUtils.enableLinkClicks) for taps to reach it.
 */
public class ActionClickableSpan extends ClickableSpan {
    private final ClickAction action;

    /**
     * action must not be null, or a tap throws NullPointerException.
     */
    public ActionClickableSpan(ClickAction action) {
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.execute();
    }
}
