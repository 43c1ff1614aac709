package com.weldavel.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.weldavel.R;

/**
 * Row that slides its front to the left to reveal a back of a fixed width on the right, which
 * holds the row's delete action. Released past half the back's width it stays open, otherwise it
 * slides closed. Without setLayouts it shows a saved credit card row (credit_card_item).
 */
public class SwipeView extends FrameLayout {
    /**
     * Milliseconds the front takes to slide open or closed after release.
     */
    private static final int SETTLE_DURATION = 200;

    private View front;
    private View back;
    /**
     * Zero means there is no back to reveal: isHorizontalDrag then never starts a drag, so the row
     * never slides.
     */
    private int backWidth;

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    /**
     * The front's offset at the press, so a drag begun on an open row continues from -backWidth
     * instead of jumping back to 0.
     */
    private float downTranslation;
    private boolean dragging;

    public SwipeView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setDefaultLayouts();
    }

    /**
     * Replaces the row's content with the two layouts; backWidth is in pixels.
     */
    public void setLayouts(int frontLayout, int backLayout, int backWidth) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        setViews(inflater.inflate(frontLayout, this, false), inflater.inflate(backLayout, this, false), backWidth);
    }

    public View getFront() {
        return front;
    }

    public View getBack() {
        return back;
    }

    /**
     * The saved credit card row; its delete icon sits on the row itself, so it has no back to
     * reveal.
     */
    private void setDefaultLayouts() {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.credit_card_item, this, false);
        // A zero-width, empty back keeps back non-null for moveFront and settle.
        setViews(row, new View(getContext()), 0);
    }

    private void setViews(View frontView, View backView, int backWidth) {
        removeAllViews();
        this.backWidth = backWidth;
        back = backView;
        // Hidden while the row is closed, so it is neither seen nor touchable under the front.
        back.setVisibility(View.INVISIBLE);
        addView(back, new LayoutParams(backWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // Added last, so the front is drawn over the back and gets touches first.
        front = frontView;
        addView(front, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslation = front.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting sends the touched child a cancel; later events reach onTouchEvent
                // with dragging already set, so no second cancel is made there.
                if (isHorizontalDrag(event)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isHorizontalDrag(event)) {
                    startDrag();
                    // The press on the row itself ends here, so no click follows the drag.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Example: pressed at x 300 on a row open at -200, finger now at 350: 50 to
                    // the right puts the front at -150.
                    moveFront(downTranslation + event.getRawX() - downRawX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                break;
        }
        super.onTouchEvent(event);
        // The whole gesture is kept, so a drag that starts on a plain part of the row still works.
        return true;
    }

    private boolean isHorizontalDrag(MotionEvent event) {
        float dx = Math.abs(event.getRawX() - downRawX);
        float dy = Math.abs(event.getRawY() - downRawY);
        // A drag needs sideways motion past the touch slop that beats the vertical motion;
        // otherwise the gesture is left for vertical scrolling.
        return backWidth > 0 && dx > touchSlop && dx > dy;
    }

    private void startDrag() {
        dragging = true;
        // A list or scroll view around the row must not take the rest of the gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Moves the front between closed (0) and fully open (-backWidth).
     */
    private void moveFront(float translation) {
        float clamped = Math.max(-backWidth, Math.min(0, translation));
        front.setTranslationX(clamped);
        back.setVisibility(clamped < 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void settle() {
        // Half the back's width decides: with backWidth 200, released at -120 it opens, at -80 it
        // closes.
        final boolean open = front.getTranslationX() < -backWidth / 2f;
        front.animate()
                .translationX(open ? -backWidth : 0)
                .setDuration(SETTLE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Set only when the slide ends, so the back stays in view while the front
                        // moves over it.
                        back.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }
}
