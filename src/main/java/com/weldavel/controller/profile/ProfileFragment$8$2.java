/*
 * Footer click listener that starts AddressActivity for a result with request code 500, which
 * comes back to the fragment's result callback.
 */
package com.weldavel.controller.profile;

import android.content.Intent;
import android.view.View;

import com.weldavel.controller.checkout.AddressActivity;

class ProfileFragment$8$2 implements View.OnClickListener {
	final ProfileFragment$8 owner;

	ProfileFragment$8$2(ProfileFragment$8 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.owner.owner.mainActivity, AddressActivity.class);
		this.owner.owner.startActivityForResult(intent, 500);
	}
}
