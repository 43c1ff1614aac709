package com.weldavel.views;

/**
 * One piece of a text built by WeldavelUtils.buildStyledText: its typeface style
 * (Typeface.NORMAL, BOLD, ...) and whether it is underlined.
 */
public class StyledText {
    private final String text;
    /**
     * One of Typeface's style constants; nothing here checks the value.
     */
    private final int style;
    private final boolean underline;

    /**
     * Shorthand for a piece that is not underlined.
     */
    public StyledText(String text, int style) {
        this(text, style, false);
    }

    public StyledText(String text, int style, boolean underline) {
        this.text = text;
        this.style = style;
        this.underline = underline;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }

    public boolean isUnderline() {
        return underline;
    }
}
