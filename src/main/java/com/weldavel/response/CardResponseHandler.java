/*
 * Reads saved cards from a JSON array into TimestampedText objects holding id, name and masked
 * number, then passes the list to showCards. A null or empty array and non-object elements are
 * skipped, so showCards can receive an empty list. Both failure callbacks end in showError: the
 * text-body one with a fixed message, the JSON one with the body's text when a body is present.
 */
package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.TimestampedText;

public abstract class CardResponseHandler extends WeldavelResponseHandler {

	public abstract void showCards(ArrayList<TimestampedText> cards);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		ArrayList<TimestampedText> cards = new ArrayList<TimestampedText>();
		if (response != null && response.length() > 0) {

			for (int i = 0; i < response.length(); i++) {
				JSONObject cardJson = response.optJSONObject(i);
				if (cardJson != null) {
					TimestampedText card = new TimestampedText();
					// optLong gives 0 when the card id is
					// missing.
					card.setCardId(cardJson.optLong("cardId"));
					card.setCardName(cardJson.optString("cardName", ""));
					card.setMaskedCardNumber(cardJson.optString("maskedCardNumber", ""));
					cards.add(card);
				}
			}
		}
		showCards(cards);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String content, Throwable errorResponse) {
		super.onFailure(statusCode, headers, content, errorResponse);
		// The raw content is not shown; the user gets the fixed message instead.
		showError("Kredi kartları yüklenemedi.", errorResponse);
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

        // Uses the same message as the text-body failure when no JSON body came back.
        String errorMessage = (errorResponse == null) ? "Kredi kartları yüklenemedi." : errorResponse.toString();
        showError(errorMessage, throwable);
	}

}
