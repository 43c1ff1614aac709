package com.weldavel.model;

/**
 * Passes each int it is given to its one listener, if set (the cart badge count).
 */
public class IntNotifier {
    private IntListener listener;

    /**
     * Holds one listener only: setting one replaces the last, and null detaches it.
     */
    public void setListener(IntListener listener) {
        this.listener = listener;
    }

    public void notifyValue(int value) {
        // Values sent while no listener is set are dropped, not replayed later.
        if (listener != null) {
            listener.onValue(value);
        }
    }
}
