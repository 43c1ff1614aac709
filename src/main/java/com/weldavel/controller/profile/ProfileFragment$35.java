/*
 * Click listener that flips newAddressSmsChecked and swaps phoneSmsCheckImage to match, so the
 * flag and the image always change together.
 */
package com.weldavel.controller.profile;

import android.view.View;

import com.weldavel.R;

class ProfileFragment$35 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$35(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.newAddressSmsChecked) {
			this.owner.newAddressSmsChecked = false;
			this.owner.phoneSmsCheckImage.setImageResource(R.drawable.unchecked);
		} else {
			this.owner.newAddressSmsChecked = true;
			this.owner.phoneSmsCheckImage.setImageResource(R.drawable.checked);
		}
	}
}
