package com.weldavel;

/**
 * Attribute arrays of the custom views, taken from the declare-styleable entries in res/values/attrs.xml.
 */
public final class Styleables {

    /** custom_textview: index 0 is the font type (0 regular .. 7 semibold). */
    public static final int[] custom_textview = R.styleable.custom_textview;

    /** FixedAspectRatioFrameLayout: index 0 is the width ratio, index 1 the height ratio. */
    public static final int[] FixedAspectRatioFrameLayout = R.styleable.FixedAspectRatioFrameLayout;

    /**
     * Not instantiable. Each field is the same array object as in R, so changing an element also
     * changes R's array.
     */
    private Styleables() {
    }
}
