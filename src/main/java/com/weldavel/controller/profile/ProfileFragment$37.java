/*
 * Click listener that opens a date picker preset to the fragment's birthYear, birthMonth and
 * birthDay. The chosen date is handled by $37$1.
 */
package com.weldavel.controller.profile;

import android.app.DatePickerDialog;
import android.view.View;

class ProfileFragment$37 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$37(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		DatePickerDialog editTextDatePicker = new DatePickerDialog(this.owner.getActivity(), new ProfileFragment$37$1(this), this.owner.birthYear, this.owner.birthMonth, this.owner.birthDay);

		editTextDatePicker.setTitle("Doğum Tarihiniz:");
		editTextDatePicker.show();
	}
}
