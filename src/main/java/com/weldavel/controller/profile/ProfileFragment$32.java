/*
 * Click listener that flips permitSms and swaps the SMS check image to match, keeping the flag and
 * the image in step.
 */
package com.weldavel.controller.profile;

import android.view.View;

import com.weldavel.R;

class ProfileFragment$32 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$32(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.permitSms) {
			this.owner.permitSms = false;
			this.owner.smsCheckImage.setImageResource(R.drawable.unchecked);
		} else {
			this.owner.permitSms = true;
			this.owner.smsCheckImage.setImageResource(R.drawable.checked);
		}
	}
}
