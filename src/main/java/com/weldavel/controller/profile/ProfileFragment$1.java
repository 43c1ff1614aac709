/*
 * Click listener that hands the clicked view, plus the view and image button captured at
 * construction, to the fragment's toggleSection method.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.ImageButton;

class ProfileFragment$1 implements View.OnClickListener {
	final ProfileFragment owner;
	final View view;
	final ImageButton button;

	ProfileFragment$1(ProfileFragment owner, View view, ImageButton button) {
		this.owner = owner;
		this.view = view;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		this.owner.toggleSection(v, view, button);
	}
}
