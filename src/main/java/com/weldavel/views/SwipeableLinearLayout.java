package com.weldavel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * SwipeLinearLayout whose drag is handed to a listener, which moves the layout itself. While
 * setContainScrollView(true) is set, a drag is taken over only when the list is scrolled to its
 * top, so the list keeps its own scrolling.
 */
public class SwipeableLinearLayout extends SwipeLinearLayout {
    private Swipeable swipeListener;
    private ListView listView;
    private boolean containScrollView;

    public SwipeableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(Swipeable swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setContainScrollView(boolean containScrollView) {
        this.containScrollView = containScrollView;
    }

    @Override
    public boolean onSwipeMove(float newY) {
        // With a listener the layout does not move itself; the listener gets newY as its offset.
        if (swipeListener != null) {
            return swipeListener.onDrag(newY);
        }
        return super.onSwipeMove(newY);
    }

    @Override
    public void onSwipeEnd() {
        if (swipeListener != null) {
            swipeListener.onRelease();
        } else {
            // Without a listener the layout's own release handling runs.
            super.onSwipeEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down events always pass, so the start point of a later drag is recorded.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !isListAtTop()) {
            // Returning false leaves the move to the list, which scrolls instead of the layout
            // being dragged.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isListAtTop() {
        // Not containing a list, having none, or an empty list all count as at the top, so the
        // drag is allowed.
        if (!containScrollView || listView == null || listView.getChildCount() == 0) {
            return true;
        }
        // At the top means the first item is shown and not scrolled above the list's top padding;
        // a partly hidden first row still blocks the drag.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
