package com.weldavel.controller.profile;

import android.content.DialogInterface;

class ProfileFragment$20$1$2 implements DialogInterface.OnClickListener {
	final ProfileFragment$20$1 owner;

	ProfileFragment$20$1$2(ProfileFragment$20$1 owner) {
		this.owner = owner;
	}

	/**
	 * Only the positive button is handled, and it just closes the dialog.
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
