package com.weldavel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with two fingers or a double tap and panned while zoomed. Unzoomed
 * it draws with its own scale type (e.g. FIT_CENTER); zooming starts from that picture. A single
 * tap is a click.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix zoomMatrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleType restScaleType;
    /**
     * Total zoom over the rest picture, kept from 1 to MAX_ZOOM; 1 means unzoomed.
     */
    private float zoom = 1f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector see the taps and scrolls that follow.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: any zoom returns to the rest picture, otherwise the image
                // doubles around the tap.
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    // Scroll distances are old minus new position, so they are negated to move the
                    // image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Pinches, and pans of a zoomed image, stay with this view instead of paging or closing.
        if (action == MotionEvent.ACTION_POINTER_DOWN || (action == MotionEvent.ACTION_DOWN && zoom > 1f)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Feeding the gesture detector only outside a pinch keeps a pinch from also panning.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed, because the old matrix was made for the previous picture.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the picture as the rest scale type draws it.
            restScaleType = getScaleType();
            // Copied before switching to MATRIX, while the image matrix still holds the rest scale
            // type's fit.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // The step that reaches the clamped zoom: at zoom 3 a factor of 2 is capped at 4, so only
        // 4/3 is applied.
        float applied = newZoom / zoom;
        zoom = newZoom;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the image over the view: centred on an axis where it is smaller than the view, and
     * without a gap at the edges where it is larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(bounds);
        // Applied after every zoom and pan, so the image never ends in a spot that breaks these
        // rules.
        zoomMatrix.postTranslate(fixOffset(bounds.left, bounds.right, getWidth()), fixOffset(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(zoomMatrix);
    }

    private static float fixOffset(float start, float end, float viewSize) {
        float size = end - start;
        // Example: an image 600 wide with its left edge at 100 in a 1000-wide view moves by 100,
        // to 200.
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        // Larger than the view: a left edge at 30 moves by -30; a right edge short of the view's
        // edge is pulled out to it.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void resetZoom() {
        zoom = 1f;
        // Restoring the rest scale type lets the view fit the image again; the zoom matrix is
        // rebuilt on the next zoom.
        if (restScaleType != null) {
            setScaleType(restScaleType);
            restScaleType = null;
        }
    }
}
