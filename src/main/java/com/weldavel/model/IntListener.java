package com.weldavel.model;

/**
 * Receives the values an IntNotifier passes on.
 */
public interface IntListener {
    /**
     * Called synchronously from notifyValue, on the caller's thread.
     */
    void onValue(int value);
}
