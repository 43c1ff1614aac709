/*
 * Reads and sets the top margin of the detail_mainTheme view in the hosting Activity, and reports
 * whether that margin is past a third of the display height. The context must be an Activity,
 * because the constructor and every method cast it.
 */
package com.weldavel.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.weldavel.R;

public class DraggableLayout extends FrameLayout {
	private Context context;

	Display display;
	public float downY;

	public DraggableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		display = ((Activity) context).getWindowManager().getDefaultDisplay();
	}

	public void setDownY(float to) {
		View rl = ((Activity) context).findViewById(R.id.detail_mainTheme);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl.getLayoutParams();
		// Changes the found view's params object and then applies that same object to this layout,
		// so both share it.
		layoutParams.topMargin = (int) to;
		setLayoutParams(layoutParams);
	}

	public boolean isPastThreshold() {
		View rl = ((Activity) context).findViewById(R.id.detail_mainTheme);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl.getLayoutParams();
		int margin = layoutParams.topMargin;
		// For example, a 1920-pixel display gives a threshold of 640, so a margin of 641 is past
		// it and 640 is not.
		int height = display.getHeight();

		// past a third of the display height
		return margin > height / 3;
	}

	public int getTopMargin() {
		View rl = ((Activity) context).findViewById(R.id.detail_mainTheme);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl.getLayoutParams();
		return layoutParams.topMargin;
	}
}
