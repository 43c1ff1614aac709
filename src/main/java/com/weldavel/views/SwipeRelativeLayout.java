/*
 * Same drag-down-to-dismiss behavior as SwipeLinearLayout, but instead of checking a scroll
 * position it stops taking a gesture once a second finger has touched down. The intercept decides
 * when to take over, and onTouchEvent moves the view through its FrameLayout top margin. Release
 * either snaps the view back or finishes the Activity, so the parent must be a FrameLayout and the
 * Context an Activity.
 */
package com.weldavel.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weldavel.R;

public class SwipeRelativeLayout extends RelativeLayout implements Swipeable {
    private float downRawX;
    private float downRawY;
    private boolean swiping;
    /**
     * Reset on each first touch and set by any extra pointer, so a second finger that lands before
     * the drag qualifies stops interception.
     */
    private boolean multiTouch;

    public SwipeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Touch gesture for swipe is finished.
     */
    @Override
    public void onSwipeEnd() {
        // At a height of 1200 pixels the threshold is 400: a margin of 399 snaps back and a margin
        // of 400 closes the Activity.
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
        // Runs from the current margin to 0 over 500 ms, and each frame goes through setDownY.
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
        // The masked action is needed to see ACTION_POINTER_DOWN, whose raw value also carries the
        // pointer index.
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                multiTouch = false;
                swiping = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Same threshold test as in SwipeLinearLayout: more vertical than horizontal and
                // beyond 12 raw pixels.
                if (Math.abs(event.getRawY() - downRawY) > Math.abs(event.getRawX() - downRawX) && Math.abs(event.getRawY() - downRawY) > 12) {
                    swiping = true;
                    // Any vertical drag is taken here, upward ones too; onTouchEvent clamps upward
                    // offsets to 0.
                    if (!multiTouch) {
                        result = true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;

            case MotionEvent.ACTION_UP:
                // The UP of a qualifying drag is taken even when its moves were not, so onSwipeEnd
                // decides from the current margin.
                if (swiping) {
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Upward drags give negative offsets, which count as the rest position.
                onSwipeMove(Math.max(0, event.getRawY() - downRawY));
                break;
            }
            case MotionEvent.ACTION_UP: {
                onSwipeEnd();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture never closes the Activity; the view just animates back.
                animateBack();
                break;
            }
        }
        // Returning true keeps the gesture's remaining events coming here.
        return true;
    }
}
