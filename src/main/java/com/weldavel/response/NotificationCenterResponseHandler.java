/*
 * Reads the unread-notification count and the raw notification array from a JSON object and passes
 * both to handleNotifications without further parsing. A failed request logs the throwable and any
 * error body, then reports a fixed message through handleError.
 */
package com.weldavel.response;

import timber.log.Timber;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationCenterResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        int countOfUnreadNotifications = 0;
        JSONArray notifications = null;
        // Both reads share one try block. If the count key is missing, neither value is read, so
        // the count stays 0 and the array stays null. If only the array key is missing, the count
        // is kept and the array is null, so handleNotifications must accept a null array.
        try {
            countOfUnreadNotifications = (Integer) res.get("countOfUnreadNotifications");
            notifications = res.getJSONArray("pushNotificationLogBeans");
        } catch (JSONException e) {
            Timber.d(e, "NotificationCenterResponseHandler onSuccess JSONException");
        }
        handleNotifications(countOfUnreadNotifications, notifications);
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
        handleError("Bildirim Merkezine Erişilemedi");
    }

    public abstract void handleNotifications(int countNotifications, JSONArray arrayNotifications);

    public abstract void handleError(String errorMessage);
}
