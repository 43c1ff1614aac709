/*
 * Handles the server's reply to the Facebook connect post made by $10. Each outcome shows a toast,
 * and errors are also logged. onFinish closes the loading dialog that $10 opened before posting.
 * The fragment is reached through two owner hops.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.response.FacebookResponseHandler;

class ProfileFragment$10$1 extends FacebookResponseHandler {
	final ProfileFragment$10 owner;

	ProfileFragment$10$1(ProfileFragment$10 owner) {
		this.owner = owner;
	}

	@Override
	public void showDone() {
		Toast.makeText(this.owner.owner.mainActivity, "Facebook ba\u015far\u0131yla ba\u011fland\u0131!", Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public void showProfile(String email, String firstName, String lastName) {
		// Shows the same toast text as showDone.
		Toast.makeText(this.owner.owner.mainActivity, "Facebook ba\u015far\u0131yla ba\u011fland\u0131!", Toast.LENGTH_SHORT)
			.show();
	}

	@Override
	public void showError(String errorMessage, Throwable error) {
		Toast.makeText(this.owner.owner.mainActivity, "Facebook ba\u011flant\u0131s\u0131 s\u0131ras\u0131nda hata olu\u015ftu!", Toast.LENGTH_SHORT)
			.show();
		if (error != null) {
			timber.log.Timber.w("facebookConnect method error", error);
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			// The dialog may already be gone, so dismiss runs only when it exists and is showing,
			// and any exception is logged rather than thrown.
			if ((this.owner.owner.loadingDialog != null) && (this.owner.owner.loadingDialog.isShowing())) {
				this.owner.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "facebookConnect loading Dialog Exception");
		}
	}
}
