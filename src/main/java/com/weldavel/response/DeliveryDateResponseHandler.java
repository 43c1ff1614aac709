/*
 * Collects the elements of a JSON array as strings and passes them to showDates. A null or empty
 * array is reported as an error rather than as an empty list. Failures show a fixed message, or
 * the JSON body's text when a body is present.
 */
package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;

public abstract class DeliveryDateResponseHandler extends WeldavelResponseHandler {

	public abstract void showDates(ArrayList<String> dates);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		ArrayList<String> dates = new ArrayList<String>();
		if (response != null && response.length() > 0) {

			for (int i = 0; i < response.length(); i++) {
				// optString turns non-string elements into their text, so they are added as well.
				String dateString = response.optString(i);
				dates.add(dateString);	
			}
			showDates(dates);
		}

		else {
			// Passes a null throwable because no request failed; the list was only empty.
			showError("Hiç teslimat tarihi bulunamadı!", null);
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable errorResponse) {
		super.onFailure(statusCode, headers, content, errorResponse);
		showError("Teslimat tarihleri yüklenemedi!", errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			Logger.logException(throwable, "Request Exception");
		}

		if (errorResponse != null) {
			Logger.logException(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}
        String errorMessage = (errorResponse == null) ? "Teslimat tarihleri yüklenemedi!" : errorResponse.toString();
		showError(errorMessage, throwable);
	}

}
