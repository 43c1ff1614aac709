/*
 * Click handler that shows the activity's shared tooltip with a delivery-region text and places
 * its arrow just above the info button.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.view.ViewGroup;

class ProfileFragment$13 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$13(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];

		this.owner.openAddressTipButton.getLocationInWindow(location);

		// This is 25 dp in pixels. At density 2.0 it is 50, so a button whose window top is 400
		// puts the arrow's top margin at 350.
		int tipMarginTop = (int) (25.0F * this.owner.getResources().getDisplayMetrics().density);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.owner.mainActivity.tooltipArrow.getLayoutParams();
		this.owner.mainActivity.tooltipText.setText("Teslimat b\u00f6lgelerimiz h\u0131zla geni\u015fliyor! \u015eimdilik sadece " + "\u0130stanbul, " + "Ankara, " + "Bursa ve " + "Kocaeli " + "illerine teslimat yapabiliyoruz.");

		// location[1] is the button's top edge in window coordinates, as filled by
		// getLocationInWindow.
		layoutParams.topMargin = (location[1] - tipMarginTop);

		this.owner.mainActivity.tooltipArrow.setLayoutParams(layoutParams);
		this.owner.mainActivity.tooltipContainer.setVisibility(View.VISIBLE);
	}
}
