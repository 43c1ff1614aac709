/*
 * Timer task that ends a location attempt. It closes the loading dialog, stops location updates,
 * and then shows the failure alert through $21$1.
 */
package com.weldavel.controller.profile;

import java.util.TimerTask;

class ProfileFragment$21 extends TimerTask {
	final ProfileFragment owner;

	ProfileFragment$21(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "onLocationChanged loadingDialog Exception");
		}
		this.owner.stopLocationUpdates();

		// run executes on the Timer's own thread, so the alert is built through runOnUiThread.
		this.owner.mainActivity.runOnUiThread(new ProfileFragment$21$1(this));
	}
}
