/*
 * Handles the reply to posting a new address. Success may record the phone number typed into the
 * form, shows a toast and reloads the address list. Failure logs the error body and throwable when
 * present and shows a toast. onFinish closes the loading dialog in every case, logging any
 * exception.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.controller.WeldavelApplication;

import org.apache.http.Header;
import org.json.JSONObject;

class ProfileFragment$27 extends JsonHttpResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$27(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		// Only when the session has no phone number yet: the phone row is hidden, and the text
		// typed into newPhoneNumberField becomes the session's phone number.
		if (WeldavelApplication.getInstance().getSession().getPhoneNumber() == null) {
			this.owner.newPhoneWrapper.setVisibility(View.GONE);
			WeldavelApplication.getInstance().getSession().setPhoneNumber(this.owner.newPhoneNumberField.getText().toString());
		}
		Toast.makeText(this.owner.mainActivity, "Adres eklendi.", Toast.LENGTH_SHORT).show();

		// loadAddresses fetches the saved addresses again so the new one appears in the list.
		this.owner.loadAddresses();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		if (errorResponse != null) {
			timber.log.Timber.w("sendRequest method post request for users/addresses with error message: %s", errorResponse.toString());
		}
		if (throwable != null) {
			timber.log.Timber.d(throwable, "sendRequest method post request for users/addresses");
		}
		Toast.makeText(this.owner.mainActivity, "Adres ekleme sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.loadingDialog != null) && (this.owner.loadingDialog.isShowing())) {
				this.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
			timber.log.Timber.d(loadingException, "sendRequest method loadingDialog Exception");
		}
	}
}
