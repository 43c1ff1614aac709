/*
 * Runnable, posted to the UI thread by $21, that shows an alert saying the device's location
 * service found no location. Its positive button only closes the alert.
 */
package com.weldavel.controller.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ProfileFragment$21$1 implements Runnable {
	final ProfileFragment$21 owner;

	ProfileFragment$21$1(ProfileFragment$21 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		DialogInterface.OnClickListener dialogListener = new ProfileFragment$21$1$1(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner.mainActivity);
		builder.setTitle("Konumunuz Bulunamad\u0131");
		builder.setMessage("Cihaz\u0131n\u0131z\u0131n konum bulma servisi, bulundu\u011funuz konumu tespit edemedi.");

		builder.setPositiveButton("Tamam", dialogListener);
		builder.show();
	}
}
