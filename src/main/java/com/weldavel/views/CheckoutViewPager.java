/*
 * A ViewPager whose swiping is off until setSwipeable(true). While the flag is clear, both touch
 * hooks return false, so the pager neither intercepts nor handles touches and page changes must
 * come from code.
 */
package com.weldavel.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class CheckoutViewPager extends ViewPager {
    private boolean shouldSwipe;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public CheckoutViewPager(Context context) {
        // The context must be an Activity, because the constructor casts it to read the display
        // metrics.
        super(context);
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public CheckoutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return shouldSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return shouldSwipe && super.onTouchEvent(event);
    }

    public void setSwipeable(boolean shouldSwipe) {
        this.shouldSwipe = shouldSwipe;
    }
}
