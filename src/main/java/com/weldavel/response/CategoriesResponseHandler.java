/*
 * Maps a JSON array of category objects to Option items and delivers them through
 * handleCategories, or reports failures through handleError together with the throwable. Each
 * array element that is an object becomes one Option. The two failure paths differ only in how the
 * message is chosen.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.Option;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CategoriesResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        ArrayList<Option> categories = new ArrayList<>();
        if (res != null && res.length() > 0) {
            for (int i = 0; i < res.length(); i++) {
                JSONObject jsonObject = res.optJSONObject(i);
                if (jsonObject != null) {
                    Option option = new Option();
                    // A missing id becomes 0 and a missing name the empty string, so every object
                    // element produces an Option even when its fields are absent.
                    option.setOptionId(jsonObject.optInt("id", 0));
                    option.setOptionName(jsonObject.optString("name", ""));
                    categories.add(option);
                }
            }
        }
        handleCategories(categories);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        handleError("Reyonlar yüklenemedi",error);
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

        // When the server sent a JSON error body, its raw text is passed on as the message.
        // Otherwise the fixed message is used.
        String errorMessage;
        if (errorResponse == null) {
            errorMessage = "Reyonlar yüklenemedi";
        } else {
            errorMessage = errorResponse.toString();
        }
        handleError(errorMessage, error);
    }

    public abstract void handleCategories(ArrayList<Option> categories);

    public abstract void handleError(String errorMessage, Throwable error);
}
