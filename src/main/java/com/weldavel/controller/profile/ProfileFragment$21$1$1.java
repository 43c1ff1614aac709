package com.weldavel.controller.profile;

import android.content.DialogInterface;

class ProfileFragment$21$1$1 implements DialogInterface.OnClickListener {
	final ProfileFragment$21$1 owner;

	ProfileFragment$21$1$1(ProfileFragment$21$1 owner) {
		this.owner = owner;
	}

	/**
	 * Only the positive button is handled; it closes the dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				break;
		}
	}
}
