/*
 * Handles the city list load. The options fill the city spinner, cityReady is set and
 * restoreSelections is called. On error only a toast is shown and cityReady is not touched.
 * onFinish always calls hideLoading.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$22 extends CategoriesResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$22(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleCategories(ArrayList<Option> options) {
		this.owner.setCityList(options);
		// Set before restoreSelections so that call already sees the city list as loaded.
		this.owner.cityReady = true;

		this.owner.restoreSelections();
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		Toast.makeText(this.owner.mainActivity, "İl seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
