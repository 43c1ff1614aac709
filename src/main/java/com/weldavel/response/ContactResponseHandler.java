/*
 * Turns a JSON array of strings into Contact objects, each paired with its position in the array,
 * and passes them to showContacts. An element that getString rejects is logged and skipped while
 * the loop continues. Failures end in showError with one of three things: the text content, the
 * JSON object body's text, or a fixed message.
 */
package com.weldavel.response;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.Contact;

public abstract class ContactResponseHandler extends WeldavelResponseHandler {

	public abstract void showContacts(List<Contact> contacts);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);


        List<Contact> contacts = new ArrayList<Contact>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // The array index is kept even when earlier elements were skipped. With three
                // elements where the second fails, the contacts carry indexes 0 and 2.
                contacts.add(new Contact(response.getString(i), i));
            } catch (JSONException e) {
                Logger.logException(e, "ContactResponseHandler onSuccess Exception");
            }
        }
        showContacts(contacts);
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
		if (throwable != null) {
			Logger.logException(throwable, "Request Exception");
		}

		if (errorResponse != null) {
			Logger.logException(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}

        String errorMessage = (errorResponse == null) ? "İletişim konuları yüklenemedi!" : errorResponse.toString();

        showError(errorMessage, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		// The array body is not shown; only the fixed message is.
		showError("İletişim konuları yüklenemedi!", throwable);
	}

}
