/*
 * Handles a district list load. The options fill the district spinner and are kept as
 * pendingDistrictList. On failure a toast is shown, and the message and throwable are logged when
 * present. onFinish calls hideLoading in both cases.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$25 extends CategoriesResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$25(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleCategories(ArrayList<Option> options) {
		this.owner.setDistrictList(options);
		// No ready flag or restoreSelections call follows, unlike in the first-load handler $29.
		this.owner.pendingDistrictList = options;
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		Toast.makeText(this.owner.mainActivity, "Mahalle seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
		if (errorName != null) {
			timber.log.Timber.w("loadDistricts get request for locations/districts/ with error message: %s", errorName);
		}
		if (error != null) {
			timber.log.Timber.d(error, "loadDistricts Weldavel Client Exception");
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
