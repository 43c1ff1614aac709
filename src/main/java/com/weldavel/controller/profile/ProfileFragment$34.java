package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$34 implements View.OnFocusChangeListener {
	final ProfileFragment owner;

	ProfileFragment$34(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		// Gaining focus puts "0" into an empty field; text already typed stays.
		if (focused) {
			if (this.owner.newPhoneNumberField.getText().length() == 0) {
				this.owner.newPhoneNumberField.setText("0");
			}
		} else {
			this.owner.newPhoneNumberField.setHint("Telefon numaranızı giriniz");
		}
	}
}
