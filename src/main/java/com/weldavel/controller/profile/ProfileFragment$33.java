/*
 * Account update button: when validateAccountFields passes, it shows the loading dialog and calls
 * updateAccountInfo.
 */
package com.weldavel.controller.profile;

import android.view.View;

class ProfileFragment$33 implements View.OnClickListener {
	final ProfileFragment owner;

	ProfileFragment$33(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.validateAccountFields()) {
			this.owner.loadingDialog.show();
			try {
				this.owner.updateAccountInfo();
			} catch (Exception e) {
				timber.log.Timber.d(e, "initAccViews method accUpdateButton Exception");
				try {
					if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
						this.owner.loadingDialog.dismiss();
					}
				} catch (Exception loadingException) {
					timber.log.Timber.d(loadingException, "initAccViews method loadingDialog Exception");
				}
			}
		}
	}
}
