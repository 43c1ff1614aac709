/*
 * Callbacks a TickHandler delivers, one direct and two through messages.
 */
package com.weldavel.tools;

public interface TickListener {
    public void onTick();

    public void onPulse();

    public void onFinished();
}
