package com.weldavel.controller.profile;

import android.content.DialogInterface;
import android.content.Intent;

class ProfileFragment$19 implements DialogInterface.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$19(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button opens the system location settings; the negative button
		// only closes the dialog.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				Intent globalSettingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				this.owner.startActivity(globalSettingsIntent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
		}
	}
}
