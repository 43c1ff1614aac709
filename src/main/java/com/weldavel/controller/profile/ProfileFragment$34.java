package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$34 implements View.OnFocusChangeListener {
	final ProfileFragment owner;

	ProfileFragment$34(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		// Gaining focus replaces the whole field content with "0", which also discards any text
		// already typed.
		if (focused) {
			this.owner.newPhoneNumberField.setText("0");
		} else {
			this.owner.newPhoneNumberField.setHint("Telefon numaranızı giriniz");
		}
	}
}
