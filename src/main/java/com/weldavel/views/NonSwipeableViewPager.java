/*
 * The hosting Context must be an Activity, because its display metrics are read once at
 * construction and then drive the height rule in onMeasure. The swipeable flag starts false and
 * gates both touch callbacks.
 */
package com.weldavel.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose paging by touch is off until setSwipeable(true), and whose height is computed
 * from the first page's children rather than taken from the parent.
 */
public class NonSwipeableViewPager extends ViewPager {

    private boolean swipeable;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while not swipeable leaves the events with the pages' children, and the
        // pager never starts a drag.
        return swipeable ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable ? super.onTouchEvent(event) : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (getChildCount() > 0) {
            // Only the pager's first child is inspected, and it is cast to ViewGroup; the heights
            // of its children are summed.
            ViewGroup container = (ViewGroup) getChildAt(0);
            for (int i = 0; i < container.getChildCount(); i++) {
                if (i == 0) {
                    // first child's height is a quarter of the screen width
                    height += displayMetrics.widthPixels / 4;
                } else {
                    View child = container.getChildAt(i);
                    // Measured at the pager's width with an unspecified height, so each child
                    // reports its natural height. On a 1080-pixel-wide screen with children of 200
                    // and 150, the total is 270 + 200 + 150 = 620.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height += child.getMeasuredHeight();
                }
            }
        }
        // With no pages or an empty first page, the height falls back to a third of the screen
        // width, which is 360 on a 1080-pixel screen. EXACTLY forces the pager to that height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height == 0 ? displayMetrics.widthPixels / 3 : height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSwipeable(boolean canSwipe) {
        this.swipeable = canSwipe;
    }
}
