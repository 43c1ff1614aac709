/*
 * A FrameLayout that takes its width from the incoming spec and forces its height to width ×
 * aspectRatioHeight / aspectRatioWidth, measuring itself and its children with both sizes as
 * EXACTLY. The ratio comes from XML attributes, defaulting to 3:2, or from the setters.
 */
package com.weldavel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weldavel.Styleables;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private int aspectRatioWidth;
	private int aspectRatioHeight;

	/**
	 * Skips readAttributes, so both ratio fields stay 0, and aspectRatioWidth must be set nonzero
	 * before the first measure pass.
	 */
	public FixedAspectRatioFrameLayout(Context context) {
		super(context);
	}

	public int getAspectRatioWidth() {
		return aspectRatioWidth;
	}
	/**
	 * The setters do not request a new layout; a new ratio takes effect on the next measure.
	 */
	public void setAspectRatioWidth(int aspectRatioWidth) {
		this.aspectRatioWidth = aspectRatioWidth;
	}
	public int getAspectRatioHeight() {
		return aspectRatioHeight;
	}
	public void setAspectRatioHeight(int aspectRatioHeight) {
		this.aspectRatioHeight = aspectRatioHeight;
	}
	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.FixedAspectRatioFrameLayout);
		aspectRatioWidth = array.getInt(0, 3);
		aspectRatioHeight = array.getInt(1, 2);
        array.recycle();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int originalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// Integer division rounds down: width 1000 at 3:2 gives height 666.
		int originalHeight = (originalWidth * aspectRatioHeight) / aspectRatioWidth;

		int widthMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(originalWidth, View.MeasureSpec.EXACTLY);
		int heightMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(originalHeight, View.MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec2, heightMeasureSpec2);
	}
}
