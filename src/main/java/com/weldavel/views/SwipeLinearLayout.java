/*
 * Lets the user drag the screen down to dismiss its Activity. onInterceptTouchEvent watches each
 * gesture and takes over a downward vertical drag once an optional ScrollView is scrolled to the
 * top. onTouchEvent then shifts the view by its FrameLayout top margin as the finger moves. On
 * release, the view either animates back to the top or the Activity finishes with a slide-down
 * transition, so the view must sit in a FrameLayout and its Context must be an Activity.
 */
package com.weldavel.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.weldavel.R;

public class SwipeLinearLayout extends LinearLayout implements Swipeable {
    /**
     * Raw screen coordinates are used so the reference point does not shift as the view itself
     * moves down.
     */
    private float downRawX;
    private float downRawY;
    private boolean swiping;
    private ScrollView scrollView;

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Touch gesture for swipe is finished.
     */
    @Override
    public void onSwipeEnd() {
        // The threshold is a third of the view's height: at 900 pixels, a margin of 250 snaps back
        // and a margin of 300 closes the Activity.
        if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin < getHeight() / 3) {
            animateBack();
        } else {
            closeActivity();
        }
    }

    /**
     * Touch gesture for swipe is on-going. Moves the view to the given
     * y-offset.
     *
     * @param newY new y-touch-coordinate
     * @return always false
     */
    @Override
    public boolean onSwipeMove(float newY) {
        setDownY(newY);
        return false;
    }

    /**
     * Animate view's position back to top
     */
    private void animateBack() {
        // Runs from the current margin to 0 over 500 ms, applying each frame through setDownY.
        ValueAnimator animMove = ValueAnimator.ofFloat(((FrameLayout.LayoutParams) getLayoutParams()).topMargin, 0);
        animMove.setDuration(500);
        animMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setDownY((Float) valueAnimator.getAnimatedValue());
            }
        });

        animMove.start();
    }

    /**
     * Sets move position of the view. Negative values are ignored.
     *
     * @param aDownY amount of pixels to move vertically.
     */
    final void setDownY(float aDownY) {
        if (aDownY >= 0) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
            // Fractional offsets are truncated toward zero.
            p.topMargin = (int) aDownY;
            setLayoutParams(p);
        }
    }

    private void closeActivity() {
        ((Activity) getContext()).finish();
        ((Activity) getContext()).overridePendingTransition(0, R.anim.detail_slide_down);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                swiping = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A move counts as a swipe when it is more vertical than horizontal and over 12
                // raw pixels, for example 20 down and 5 across.
                if (Math.abs(event.getRawY() - downRawY) > Math.abs(event.getRawX() - downRawX) && Math.abs(event.getRawY() - downRawY) > 12) {
                    swiping = true;
                    // Only downward drags with the ScrollView at the top are taken. Otherwise the
                    // events stay with the children, though swiping is still set.
                    if (!isMovingUp(event) && isAtTop()) {
                        result = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (swiping) {
                    // Taking the UP of any vertical drag routes it to onSwipeEnd, which decides
                    // from the current margin.
                    result = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Offset is measured from the raw Y of the down event stored during intercept;
                // above it counts as the rest position.
                onSwipeMove(Math.max(0, event.getRawY() - downRawY));
                break;
            }
            case MotionEvent.ACTION_UP: {
                onSwipeEnd();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                animateBack();
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private boolean isAtTop() {
        if (scrollView != null) {
            return scrollView.getScrollY() == 0;
        }

        return true;
    }

    private boolean isMovingUp(MotionEvent event) {
        return downRawY > event.getRawY();
    }
}
