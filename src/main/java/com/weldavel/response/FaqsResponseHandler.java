/*
 * Flattens a JSON object whose values are arrays of FAQ entries into a single list of Paging items
 * and passes it to handleFaqs. The top-level keys serve only to reach the arrays and are not kept,
 * so entries from all groups end up in one list in the order names() reports the keys. A failed
 * request logs the throwable and any error body, then reports through handleError.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.Paging;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FaqsResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        ArrayList<Paging> faqs = new ArrayList<>();
        // names() returns null for an empty object, which yields an empty list.
        JSONArray keys = res.names();
        // A key whose value is not an array, or an element that is not an object, throws
        // JSONException. The catch sits inside the outer loop, so entries already added from that
        // key stay in the list and parsing goes on with the next key.
        for (int i = 0; keys != null && i < keys.length(); i++) {
            try {
                JSONArray keysValue = res.getJSONArray(keys.getString(i));
                for (int j = 0; j < keysValue.length(); j++) {
                    JSONObject jsonObject = keysValue.getJSONObject(j);
                    if (jsonObject != null) {
                        Paging paging = new Paging();
                        // Missing numeric fields default to 0 and missing text fields to the empty
                        // string.
                        paging.setFaqId(jsonObject.optInt("faqId", 0));
                        paging.setType(jsonObject.optInt("type", 0));
                        paging.setAnswer(jsonObject.optString("answer", ""));
                        paging.setQuestion(jsonObject.optString("question", ""));
                        paging.setTitle(jsonObject.optString("title", ""));
                        faqs.add(paging);
                    }
                }
            } catch (JSONException e) {
                Timber.d(e, "FaqsResponseHandler Exception");
            }
        }

        handleFaqs(faqs);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        if (error != null) {
            Timber.d(error, "Request Exception");
        }
        if (errorResponse != null) {
            Timber.d(error, "Request Error Message: %s", errorResponse.toString());
        }

        // Without an error body a fixed message is used. With one, its raw JSON text becomes the
        // message.
        String errorMessage;
        if (errorResponse == null) {
            errorMessage = "Hata";
        } else {
            errorMessage = errorResponse.toString();
        }
        handleError(errorMessage, error);
    }


    public abstract void handleFaqs(ArrayList<Paging> faqs);

    public abstract void handleError(String errorMessage, Throwable error);
}
