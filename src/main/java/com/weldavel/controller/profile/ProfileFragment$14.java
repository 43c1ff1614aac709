/*
 * Click listener that only calls the fragment's saveAddress, with no checks of its own.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$14 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$14(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.saveAddress();
	}
}
