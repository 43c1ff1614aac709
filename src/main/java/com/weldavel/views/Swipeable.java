package com.weldavel.views;

/**
 * Callbacks of a drag-down-to-dismiss gesture. The layouts that move themselves
 * (SwipeLinearLayout, SwipeRelativeLayout) implement onSwipeMove/onSwipeEnd; a listener handed to
 * setSwipeListener (SwipeableLinearLayout, tools.SwipeLayout) moves the view itself through
 * onDrag/onRelease. Each side implements only its own pair.
 */
public interface Swipeable {

    /**
     * The drag moved; offset is the downward distance in pixels from where it started.
     *
     * @return whether the move was consumed
     */
    default boolean onDrag(float offset) {
        // Defaults consume nothing, so a side that implements only its own pair ignores the other.
        return false;
    }

    /**
     * The finger was lifted after a drag.
     */
    default void onRelease() {
    }

    /**
     * Pair used by the layouts that move themselves; SwipeableLinearLayout forwards it to onDrag
     * and onRelease when a listener is set.
     */
    default boolean onSwipeMove(float newY) {
        return false;
    }

    default void onSwipeEnd() {
    }
}
