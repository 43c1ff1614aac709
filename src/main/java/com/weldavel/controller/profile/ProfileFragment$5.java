/*
 * Handles the reply to the e-mail update. Success shows a toast and clears the password field.
 * Failure logs, turns the error body into an ErrorResult, and shows its message on the field it
 * names, or a toast when it names none. onFinish closes the loading dialog whatever the result.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.model.ErrorResult;
import com.weldavel.tools.JsonErrorParser;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ProfileFragment$5 extends JsonHttpResponseHandler {
	final ProfileFragment owner;

	ProfileFragment$5(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		Toast.makeText(this.owner.getActivity(), "E-posta güncelleme işleminiz başarıyla gerçekleşti.", Toast.LENGTH_SHORT).show();
		this.owner.mailPasswordField.setText("");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			timber.log.Timber.d(throwable, "updateMail method put request for /users/email");
		}
		if (errorResponse != null) {
			timber.log.Timber.w("updateMail method put request for /users/email with errorMessage: %s", errorResponse.toString());
		}
		try {
			// A JSONException from parsing skips the field handling below and is only logged.
			ErrorResult error = JsonErrorParser.parseError(errorResponse, "Hata oluştu");

			// Only the password and email field names are handled, so an ErrorResult naming any
			// other field shows nothing.
			if (error.hasField()) {
				if (error.getField().equals("password")) {
					// Focus is dropped and taken again around setError, so the field ends up
					// focused with the error attached.
					this.owner.mailPasswordField.clearFocus();
					this.owner.mailPasswordField.setError(error.getMessage());
					this.owner.mailPasswordField.requestFocus();
				} else if (error.getField().equals("email")) {
					this.owner.mailNameField.clearFocus();
					this.owner.mailNameField.setError(error.getMessage());
					this.owner.mailNameField.requestFocus();
				}
			} else {
				Toast.makeText(this.owner.getActivity(), "Mail güncelleme işleminde hata oluştu.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException jsonException) {
			timber.log.Timber.d(jsonException, "updateMail method JSONException");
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
			timber.log.Timber.d(loadingException, "updateMail method loadingDialog Exception");
		}
	}
}
