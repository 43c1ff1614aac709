/*
 * Click listener that only calls the fragment's requestLocation, with no checks of its own.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$11 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$11(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.requestLocation();
	}
}
