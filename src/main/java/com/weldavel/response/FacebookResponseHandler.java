/*
 * Handles a JSON object response whose meaning depends on the status code. Code 200 carries
 * profile fields for showProfile, while 201 and 204 only signal completion through showDone. Any
 * other success code calls neither hook. Failures end in showError with a fixed message or the
 * JSON body's text.
 */
package com.weldavel.response;

import org.apache.http.Header;
import org.json.JSONObject;

import util.log.Logger;

public abstract class FacebookResponseHandler extends WeldavelResponseHandler {
    public abstract void showProfile(String email, String firstName, String lastName);

    public abstract void showDone();

    public abstract void showError(String msg, Throwable t);

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        Logger.log("onSuccess method fb response statusCode %s", statusCode + "");
        if (statusCode == 200) {
            // isNull covers both a missing key and JSON null, so either one gives the empty
            // default.
            String email = response.isNull("email") ? "" : response.optString("email", "");
            String firstName = response.isNull("firstName") ? "" : response.optString("firstName", "");
            String lastName = response.isNull("lastName") ? "" : response.optString("lastName", "");
            showProfile(email, firstName, lastName);
        } else if (statusCode == 201) {
            showDone();
        } else if (statusCode == 204) {
            // 204 means no content, so this branch reads nothing from the response.
            showDone();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String content, Throwable errorResponse) {
        super.onFailure(statusCode, headers, content, errorResponse);
        showError("Hata", errorResponse);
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

        String errorMessage = (errorResponse == null) ? "Hata" : errorResponse.toString();
        showError(errorMessage, throwable);
    }

}
