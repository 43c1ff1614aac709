/*
 * Click listener that flips the fragment's permitEmail flag and swaps the e-mail check image to
 * match, so the flag and the image always change together.
 */
package com.weldavel.controller.profile;

import android.view.View;

import com.weldavel.R;

class ProfileFragment$23 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$23(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.permitEmail) {
			this.owner.permitEmail = false;
			this.owner.emailCheckImage.setImageResource(R.drawable.unchecked);
		} else {
			this.owner.permitEmail = true;
			this.owner.emailCheckImage.setImageResource(R.drawable.checked);
		}
	}
}
