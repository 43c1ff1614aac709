/*
 * Handles a town list load. The options fill the town spinner and are also stored as
 * pendingTownList, and a failure shows a toast. onFinish calls hideLoading whether the load
 * succeeded or not.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$24 extends CategoriesResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$24(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleCategories(ArrayList<Option> options) {
		this.owner.setTownList(options);
		// Unlike $30, this sets no ready flag and does not call restoreSelections.
		this.owner.pendingTownList = options;
	}

	@Override
	public void handleError(String errorName, Throwable error) {
		Toast.makeText(this.owner.mainActivity, "İlçe seçenekleri yüklenemedi!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
