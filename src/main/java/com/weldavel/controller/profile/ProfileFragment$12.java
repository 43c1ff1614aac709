/*
 * Click listener that only calls the fragment's registerActivityListener, with no checks of its
 * own.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$12 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$12(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.registerActivityListener();
	}
}
