/*
 * Handles a street list load for one district. The options fill the street spinner, and a failure
 * shows a toast and logs. onFinish closes the loading dialog directly instead of through
 * hideLoading.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$26 extends CategoriesResponseHandler {
	final ProfileFragment owner;
	/**
	 * Kept only so the error log can name the district that was requested.
	 */
	final int districtId;

	ProfileFragment$26(ProfileFragment owner, int districtId) {
		this.owner = owner;
		this.districtId = districtId;
	}

	@Override
	public void handleCategories(ArrayList<Option> options) {
		// Streets are not stored in pendingStreetList here, unlike in $31.
		this.owner.setStreetList(options);
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		Toast.makeText(this.owner.mainActivity, "Sokak seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
		if (errorName != null) {
			timber.log.Timber.w("loadStreets get request for lcoations/streets/ with error message: %s", errorName);
		}
		if (error != null) {
			timber.log.Timber.d(error, "loadStreets get request for lcoations/streets/ with param districtId : %s", String.valueOf(this.districtId));
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

		if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
			this.owner.loadingDialog.dismiss();
		}
	}
}
