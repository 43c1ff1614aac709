/*
 * Handles the reply to an address delete. Success reloads the addresses so the removed row
 * disappears, and failure only logs the throwable and error body. onFinish closes the loading
 * dialog in both cases, logging any exception. No toast is shown either way.
 */
package com.weldavel.controller.profile;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ProfileFragment$9 extends JsonHttpResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$9(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		this.owner.loadAddresses();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			timber.log.Timber.d(throwable, "removeAddress method delete request for users/addresses");
		}
		if (errorResponse != null) {
			timber.log.Timber.w("removeAddress method delete request for users/addresses with error message: %s", errorResponse.toString());
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "removeAddress method Weldavel Client Exception");
		}
	}
}
