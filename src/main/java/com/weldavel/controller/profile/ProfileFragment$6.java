/*
 * Password change button. If validatePasswordFields passes, it shows the loading dialog and calls
 * updatePassword. An exception from that call is logged and the dialog is closed here, since no
 * reply handler may run to close it.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$6 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$6(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.validatePasswordFields()) {
			this.owner.loadingDialog.show();
			try {
				this.owner.updatePassword();
			} catch (Exception e) {

				timber.log.Timber.d(e, "initPasswordContent method updatePassword method Exception");
				try {
					if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
						this.owner.loadingDialog.dismiss();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
