/*
 * First-load handler for towns. The list is kept as pendingTownList rather than put in the
 * spinner, townReady is set and restoreSelections is called. onFinish always calls hideLoading.
 */
package com.weldavel.controller.profile;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class ProfileFragment$30 extends CategoriesResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$30(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleCategories(ArrayList<Option> towns) {
		// The list and then the flag are written before restoreSelections, so that call finds the
		// list together with the flag.
		this.owner.pendingTownList = towns;
		this.owner.townReady = true;

		this.owner.restoreSelections();
	}

	/**
	 * Failures are logged; townReady stays false, so no selection is restored without its towns.
	 */
	@Override
	public void handleError(String errorName, Throwable error) {
		timber.log.Timber.w(error, "loadTownsAtFirst method get request for locations/towns with error name: %s", errorName);
	}

	@Override
	public void onFinish() {
		super.onFinish();

		this.owner.hideLoading();
	}
}
