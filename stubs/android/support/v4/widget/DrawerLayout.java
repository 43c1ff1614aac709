// Stands in for support-v4's DrawerLayout (newer than the r7 jar on the classpath). Children with
// android:layout_gravity left/right (or start/end) are drawers; the others are content. A drawer
// opens and closes at once, with no animation or edge swipe: it is moved in and out by its
// translation and shown only while open. A tap outside an open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the real DrawerLayout, which extends ViewGroup and measures its drawers itself, this stub
 * is a FrameLayout: every child is measured and placed by FrameLayout rules, and a drawer is then
 * only shifted off its edge by translation.
 */
public class DrawerLayout extends FrameLayout {

    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;

    private DrawerListener listener;
    private int scrimColor = DEFAULT_SCRIM_COLOR;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void openDrawer(int gravity) {
        openDrawer(findDrawer(gravity));
    }

    /**
     * The real openDrawer(View) throws IllegalArgumentException for a view that is not a drawer;
     * this stub has no such check, so it will translate and hide or show a content child too.
     */
    public void openDrawer(View drawerView) {
        moveDrawer(drawerView, 1f);
    }

    public void closeDrawer(int gravity) {
        closeDrawer(findDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        moveDrawer(drawerView, 0f);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                moveDrawer(child, 0f);
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerOrNull(gravity);
        return drawer != null && isOpen(drawer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child)) {
                place(child, ((LayoutParams) child.getLayoutParams()).onScreen);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            place(child, ((LayoutParams) child.getLayoutParams()).onScreen);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && hasOpenDrawer()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child) && isOpen(child) && ev.getX() >= child.getLeft()
                        && ev.getX() < child.getRight() && ev.getY() >= child.getTop()
                        && ev.getY() < child.getBottom()) {
                    return false;
                }
            }
            closeDrawers();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!isDrawer(child) && hasOpenDrawer()) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(scrimColor);
            canvas.restore();
        }
        return result;
    }

    private boolean hasOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && isOpen(child)) {
                return true;
            }
        }
        return false;
    }

    private void moveDrawer(View drawer, float onScreen) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.onScreen == onScreen) {
            return;
        }
        lp.onScreen = onScreen;
        place(drawer, onScreen);
        invalidate();
        // Unlike the real DrawerLayout, this stub never calls onDrawerStateChanged, and it calls
        // onDrawerSlide only once, with 0 or 1, rather than at each step of a slide.
        if (listener != null) {
            listener.onDrawerSlide(drawer, onScreen);
            if (onScreen == 1f) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /**
     * Keeps a drawer at its edge, slid out of sight by its own width while closed.
     */
    private void place(View drawer, float onScreen) {
        int width = drawer.getWidth() > 0 ? drawer.getWidth() : drawer.getLayoutParams().width;
        if (width < 0) {
            width = getWidth();
        }
        float hidden = width * (1f - onScreen);
        drawer.setTranslationX(edgeOf(drawer) == Gravity.LEFT ? -hidden : hidden);
        drawer.setVisibility(onScreen > 0f ? VISIBLE : INVISIBLE);
    }

    private boolean isOpen(View drawer) {
        return ((LayoutParams) drawer.getLayoutParams()).onScreen == 1f;
    }

    private boolean isDrawer(View child) {
        return edgeOf(child) != Gravity.NO_GRAVITY;
    }

    private int edgeOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return absoluteEdge(gravity);
    }

    private int absoluteEdge(int gravity) {
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return absolute == Gravity.LEFT || absolute == Gravity.RIGHT ? absolute : Gravity.NO_GRAVITY;
    }

    private View findDrawerOrNull(int gravity) {
        int edge = absoluteEdge(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (edge != Gravity.NO_GRAVITY && edgeOf(child) == edge) {
                return child;
            }
        }
        return null;
    }

    private View findDrawer(int gravity) {
        View drawer = findDrawerOrNull(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public interface DrawerListener {

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static abstract class SimpleDrawerListener implements DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }

    /**
     * gravity (from android:layout_gravity) marks a drawer and its edge.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        float onScreen;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof FrameLayout.LayoutParams) {
                gravity = ((FrameLayout.LayoutParams) source).gravity;
            }
            if (source instanceof LayoutParams) {
                onScreen = ((LayoutParams) source).onScreen;
            }
        }
    }
}
