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
		// -1 is BUTTON_POSITIVE and opens the system location settings; -2 is BUTTON_NEGATIVE and
		// only closes the dialog.
		switch (which) {
			case -1:
				dialog.dismiss();
				Intent globalSettingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				this.owner.startActivity(globalSettingsIntent);
				break;
			case -2:
				dialog.dismiss();
				break;
		}
	}
}
