/*
 * A TextView that loads one of eight bundled font files based on an integer type. When inflated
 * from XML, the type is read from the custom_textview styleable attribute; otherwise it defaults
 * to 0.
 */
package com.weldavel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weldavel.Styleables;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 of the styleable array is the type attribute, and a missing value yields 0,
            // the regular face; recycle runs in finally even if setType throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.custom_textview, 0, 0);
            if (a != null) {
                try {
                    setType(a.getInt(0, 0));
                } finally {
                    a.recycle();
                }
            }
        } else {
            setType(0);
        }
    }

    public void setType(int type) {
        String assetPath = "fonts/proximanova.otf";
        // Types 0 to 7 each pick a file; any other value keeps the regular face assigned above, so
        // 9 renders like 0.
        switch (type) {
            case 0:
                assetPath = "fonts/proximanova.otf";
                break;
            case 1:
                assetPath = "fonts/proximanova_black.otf";
                break;
            case 2:
                assetPath = "fonts/proximanova_bold.otf";
                break;
            case 3:
                assetPath = "fonts/proximanova_extrabold.otf";
                break;
            case 4:
                assetPath = "fonts/proximanova_italic.otf";
                break;
            case 5:
                assetPath = "fonts/proximanova_light_italic.otf";
                break;
            case 6:
                assetPath = "fonts/proximanova_light.otf";
                break;
            case 7:
                assetPath = "fonts/proximanova_semibold.otf";
                break;
        }
        // Creates a new Typeface from the asset file on every call, including each constructor
        // run.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), assetPath);
		setTypeface(tf);
    }
}
