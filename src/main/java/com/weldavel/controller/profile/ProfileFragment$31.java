/*
 * First-load handler for the streets of one district. The list becomes pendingStreetList,
 * streetReady is set and restoreSelections runs. A failure logs the message and the district id
 * and shows a toast. onFinish calls hideLoading in both cases.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$31 extends CategoriesResponseHandler {
	final ProfileFragment owner;
	/**
	 * Used only in the error log.
	 */
	final int districtId;

	ProfileFragment$31(ProfileFragment owner, int districtId) {
		this.owner = owner;
		this.districtId = districtId;
	}

	@Override
	public void handleCategories(ArrayList<Option> streets) {
		this.owner.pendingStreetList = streets;
		this.owner.streetReady = true;

		this.owner.restoreSelections();
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		if (errorName != null) {
			timber.log.Timber.w("loadStreetsAtFirst get request with locations/streets/ with error message: %s", errorName);
		}
		if (error != null) {
			timber.log.Timber.d(error, "loadStreetsAtFirst get request with locations/streets/ with param districtId: %s", String.valueOf(this.districtId));
		}
		Toast.makeText(this.owner.mainActivity, "Sokak seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
