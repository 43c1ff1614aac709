/*
 * Wraps an Android Handler that fires a single delayed tick to a TickListener. A posted runnable
 * calls onTick directly and also queues a what=1 message that handleMessage later turns into
 * onPulse. A what=0 message reports onFinished and resets state.
 */
package com.weldavel.tools;

import android.os.Handler;
import android.os.Message;

public class TickHandler extends Handler {
    private int interval;
    private int state;
    private Runnable tickRunnable;
    TickListener listener;

    public TickHandler(final int interval) {
        this.interval = interval;
        state = 0;

        tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The message is handled later on the looper, so onTick here always runs
                    // before the matching onPulse.
                    sendMessage(Message.obtain(TickHandler.this, 1));
                    listener.onTick();
                }
            }
        };
    }

    public void setListener(TickListener l) {
        this.listener = l;
    }

    public void start() {
        // In the else branch, any pending tick is removed first, so repeated starts do not stack
        // runnables. The runnable still does nothing if no listener is set when it runs.
        if (state == 0 && listener != null) {
            state = 1;
            postDelayed(tickRunnable, interval);
        } else {
            stop();
            postDelayed(tickRunnable, interval);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: // Finish
                listener.onFinished();
                // Resetting state to 0 lets the next start take the first branch again.
                state = 0;
                break;

            case 1: // Tick
                listener.onPulse();
                break;

            default:
                break;
        }
    }

    public void stop() {
        removeCallbacks(tickRunnable);
    }
}
