/*
 * Handles the reply to the account-info update. Success and failure each show a toast, and
 * failures also log the throwable and error body when present. The form fields are left as typed.
 * onFinish closes the loading dialog, skipping a missing or hidden dialog and logging any
 * exception.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ProfileFragment$3 extends JsonHttpResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$3(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		Toast.makeText(this.owner.getActivity(), "Profiliniz başarıyla güncellendi.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			timber.log.Timber.d(throwable, "updateAccInformation put request for /users/userinfo");
		}
		if (errorResponse != null) {
			timber.log.Timber.w("updateAccInformation put request for /users/userinfo with error message : %s", errorResponse.toString());
		}
		Toast.makeText(this.owner.getActivity(), "Profil güncelleme işlemi başarısız oldu!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "updateAccInformation loadingDialog Exception");
		}
	}
}
