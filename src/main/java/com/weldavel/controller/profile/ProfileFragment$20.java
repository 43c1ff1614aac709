/*
 * Location listener used for one reverse-geocode lookup. On a fix it stops location updates, then
 * sends latitude and longitude to users/addresses-geocode, and $20$1 handles the reply. The
 * provider callbacks do nothing.
 */
package com.weldavel.controller.profile;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.weldavel.network.WeldavelClient;

class ProfileFragment$20 implements LocationListener {
	final ProfileFragment owner;

	ProfileFragment$20(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		timber.log.Timber.d("findLocation method location %s", location.getLatitude() + ", " + location.getLongitude());
		this.owner.stopLocationUpdates();
		try {
			RequestParams params = new RequestParams();

			params.put("latitude", location.getLatitude());
			params.put("longitude", location.getLongitude());

			WeldavelClient.get(this.owner.mainActivity, "users/addresses-geocode", params, new ProfileFragment$20$1(this));
		} catch (Exception e) {
			timber.log.Timber.d(e, "onLocationChanged WeldavelClient Exception");
			try {
				if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
					this.owner.loadingDialog.dismiss();
				}
			} catch (Exception loadingException) {
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
