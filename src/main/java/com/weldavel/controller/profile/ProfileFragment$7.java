/*
 * Handles the reply to the password update. Success shows a toast and empties the current, new and
 * confirm fields. Failure logs the throwable and error body when present and shows a toast,
 * leaving the fields as they were. onFinish closes the loading dialog in both cases, logging any
 * exception.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ProfileFragment$7 extends JsonHttpResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$7(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		Toast.makeText(this.owner.getActivity(), "Şifre güncelleme işlemi gerçekleşti.", Toast.LENGTH_SHORT).show();
		this.owner.currentPasswordField.setText("");
		this.owner.newPasswordField.setText("");
		this.owner.confirmPasswordField.setText("");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			timber.log.Timber.d(throwable, "updatePassword method put request for /users/password");
		}
		if (errorResponse != null) {
			// The JSONObject is passed as the format argument, so its toString text is what gets
			// logged.
			timber.log.Timber.w("updatePassword method put request for /users/password with error message: %s", errorResponse);
		}
		Toast.makeText(this.owner.getActivity(), "Şifre güncelleme işlemi gerçekleşmedi!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "updatePassword method loadingDialog Exception");
		}
	}
}
