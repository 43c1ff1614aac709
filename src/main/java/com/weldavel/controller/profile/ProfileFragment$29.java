/*
 * First-load handler for districts. It stores the list as pendingDistrictList without filling the
 * spinner, sets districtReady and calls restoreSelections. Errors are only logged, and onFinish
 * calls hideLoading either way.
 */
package com.weldavel.controller.profile;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$29 extends CategoriesResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$29(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleCategories(ArrayList<Option> districts) {
		this.owner.pendingDistrictList = districts;
		// Set before restoreSelections so that call sees the districts as loaded.
		this.owner.districtReady = true;

		this.owner.restoreSelections();
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		if (errorName != null) {
			timber.log.Timber.w("loadDistrictsAtFirst method get request for locations/districts/ with error message: %s", errorName);
		}
		if (error != null) {
			timber.log.Timber.d(error, "loadDistrictsAtFirst method get request for locations/districts/");
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
