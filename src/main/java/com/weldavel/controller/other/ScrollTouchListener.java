package com.weldavel.controller.other;

import android.view.MotionEvent;
import android.view.View;

/**
 * Blocks user scrolling of the city animation.
 */
class ScrollTouchListener implements View.OnTouchListener {
    final OrderOnRoadFragment orderFragment;

    ScrollTouchListener(OrderOnRoadFragment orderFragment) {
        this.orderFragment = orderFragment;
    }

    // Consumes every touch so the user cannot scroll the animated view.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
