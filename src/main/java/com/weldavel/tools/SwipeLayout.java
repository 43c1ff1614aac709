package com.weldavel.tools;

import android.content.Context;
import android.util.AttributeSet;

import com.weldavel.views.SwipeRelativeLayout;
import com.weldavel.views.Swipeable;

/**
 * SwipeRelativeLayout (drag down to dismiss, two-finger gestures left to the content) whose drag
 * is handed to a listener, which moves the layout itself.
 */
public class SwipeLayout extends SwipeRelativeLayout {
    private Swipeable swipeListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(Swipeable swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * With a listener set, its result is returned and the layout's own move handling is skipped.
     */
    @Override
    public boolean onSwipeMove(float newY) {
        if (swipeListener != null) {
            return swipeListener.onDrag(newY);
        }
        return super.onSwipeMove(newY);
    }

    @Override
    public void onSwipeEnd() {
        // On release, either the listener or the layout's own handling runs, never both.
        if (swipeListener != null) {
            swipeListener.onRelease();
        } else {
            super.onSwipeEnd();
        }
    }
}
