/*
 * Click handler that opens the activity's shared tooltip with a text asking for a phone number,
 * placing its arrow above the new-address tip button. It differs from $13 only in its text and its
 * 26 dp offset.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.view.ViewGroup;

class ProfileFragment$36 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$36(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];

		this.owner.newAddressTipButton.getLocationInWindow(location);

		// At density 3.0 the offset is 78 px, so a button top at 600 in window coordinates gives a
		// top margin of 522.
		int tipMarginTop = (int) (26.0F * this.owner.getActivity().getResources().getDisplayMetrics().density);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.owner.mainActivity.tooltipArrow.getLayoutParams();

		layoutParams.topMargin = (location[1] - tipMarginTop);
		this.owner.mainActivity.tooltipText.setText("Siparişinizi en iyi şekilde teslim edebilmemiz için bir defaya mahsus " + "telefon numaranızı giriniz.");

		this.owner.mainActivity.tooltipArrow.setLayoutParams(layoutParams);
		this.owner.mainActivity.tooltipContainer.setVisibility(View.VISIBLE);
	}
}
