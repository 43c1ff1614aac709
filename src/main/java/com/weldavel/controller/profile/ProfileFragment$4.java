/*
 * Click listener for the e-mail update. If validateEmailFields passes it calls updateEmail, and
 * any exception is only logged. It does not show the loading dialog itself.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$4 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$4(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.loadingDialog.isShowing();
		try {
			if (this.owner.validateEmailFields()) {
				this.owner.updateEmail();
			}
		} catch (Exception e) {
			timber.log.Timber.d(e, "initMailContent method updateMail Exception");
		}
	}
}
