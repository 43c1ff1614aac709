/*
 * Fills the application's shared UserSession in place from a JSON object response and passes that
 * same session to showUser, or reports an error. onSuccess first marks the session logged in when
 * WeldavelClient reports a session cookie. It then copies fields from the nested user object and
 * the top-level availableCoins. The result depends on the user id: -1 means no valid user. That
 * happens when the user object sets -1, or when the user object is absent and the session already
 * held -1. The JSON failure path takes its message from the first entry of an errors array.
 */
package com.weldavel.response;

import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.UserSession;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;

public abstract class UserResponseHandler extends WeldavelResponseHandler {

	public abstract void showUser(UserSession user);

	public abstract void showError(String msg, Throwable t);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		UserSession user = WeldavelApplication.getInstance().getSession();

		// Only turns logged-out into logged-in; it never logs the user out when the cookie is
		// absent.
		if (WeldavelClient.hasSessionCookie() && user != null
				&& !user.isLoggedIn()) {
			user.setLoggedIn(true);
		}

		if (response != null) {
			JSONObject userObject = response.optJSONObject("user");

			if (userObject != null) {

				// A user object without userId sets -1, which sends this response to showError
				// below.
				user.setUserId(userObject.optInt("userId", -1));
				user.setExternalId(userObject.optString("externalId", ""));
				user.setCityId(userObject.optInt("cityId", 0));
				Logger.log("user city id %s", user.getCityId() + "");
				Logger.log("user city id %s",
                        WeldavelApplication.getInstance().getSession().getCityId() + "");
				user.setTownId(userObject.optInt("townId", 0));
				user.setFirstName(userObject.optString("firstName", ""));
				user.setSecondName(userObject.optString("secondName", ""));
				user.setLastName(userObject.optString("lastName", ""));
				user.setEmail(userObject.optString("email", ""));
				// Gender and phone number become null for a missing or JSON null value, while the
				// string fields above default to empty.
				user.setGender(userObject.isNull("gender") ? null :  userObject.optString("gender"));
				user.setBirthDate(Long.valueOf(userObject
						.isNull("birthDate") ? 0 : userObject
						.optLong("birthDate")));
				user.setPhoneNumber(userObject.isNull("phoneNumber") ? null :  userObject.optString("phoneNumber"));
				user.setPermitSms(userObject.optBoolean("permitSms"));
				user.setPermitEmail(userObject.optBoolean("permitEmail"));
				user.setDistrictId(userObject.optInt("districtId", 0));
			}

			if (response.has("availableCoins")) {
				user.setAvailableCoins(response.optInt("availableCoins"));
			}
		}

		if (user.getUserId() != -1) {
			showUser(user);

			WeldavelApplication.getInstance();

		} else {
			showError("Hata oluştu", null);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable errorResponse) {
		super.onFailure(statusCode, headers, content, errorResponse);
		showError(content, errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		String errMessage = "Hata oluştu!";
		JSONArray error;

		if (errorResponse != null && errorResponse.has("errors")) {
			if ((error = errorResponse.optJSONArray("errors")) != null
					&& error.length() > 0) {

				try {
					// Only the first error's message is used: errors
					// [{"message":"a"},{"message":"b"}] shows "a".
					errMessage = error.getJSONObject(0).optString("message",
							"Hata oluştu!");

					if (errMessage == null) {
						errMessage = "Hata oluştu!";
					}

				} catch (JSONException e) {
					Logger.logException(e, "UserResponseHandler JSONException");
				}
			}
		}

		if (errorResponse != null) {
			// Uses logError here rather than logException, still passing the throwable received.
			Logger.logError(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}

		if (throwable != null && statusCode == 500) {
			Logger.logException(throwable,
					"UserResponseHandler Exception with statusCode: 500");
		}

		showError(errMessage, throwable);
	}

}
