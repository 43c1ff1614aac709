/*
 * Ends the local session after a logout request succeeds. The shared client cookie store is
 * emptied and the application session is marked as logged out, and only then does onLogoutSuccess
 * run. The three onSuccess variants cover JSON object, string and JSON array bodies, behave the
 * same and ignore the body. Failures leave cookies and session untouched and report a message
 * chosen from the status code.
 */
package com.weldavel.response;

import timber.log.Timber;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LogoutResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        // A failure while clearing cookies is only logged, so the session flag is still reset and
        // onLogoutSuccess is still called.
        try {
            WeldavelClient.cookieStore.clear();
        } catch (Exception e) {
            Timber.d(e, "WeldavelClient cookieStore clear Exception");
        }
        // The flag is reset after the cookies are cleared, so code run from onLogoutSuccess sees
        // both changes.
        WeldavelApplication.getInstance().getSession().setLoggedIn(false);
        onLogoutSuccess();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String res) {
        super.onSuccess(statusCode, headers, res);
        try {
            WeldavelClient.cookieStore.clear();
        } catch (Exception e) {
            Timber.d(e, "WeldavelClient cookieStore clear Exception");
        }
        WeldavelApplication.getInstance().getSession().setLoggedIn(false);
        onLogoutSuccess();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        try {
            WeldavelClient.cookieStore.clear();
        } catch (Exception e) {
            Timber.d(e, "WeldavelClient cookieStore clear Exception");
        }
        WeldavelApplication.getInstance().getSession().setLoggedIn(false);
        onLogoutSuccess();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        String message = "Hata Oluştu!";
        // Only status 500 gets its own message. Every other code, 401 included, gets the generic
        // one.
        if (statusCode == 500) {
            message = "Server hatası oluştu!";
        }
        handleError(message, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        String message = "Hata Oluştu!";
        if (statusCode == 500) {
            message = "Server hatası oluştu!";
        }
        handleError(message, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        String message = "Hata Oluştu!";
        if (statusCode == 500) {
            message = "Server hatası oluştu!";
        }
        // Unlike the other two failure variants, this one logs the throwable and the JSON error
        // body before reporting.
        if (error != null) {
            Timber.d(error, "Request Exception");
        }
        if (errorResponse != null) {
            Timber.d(error, "Request Error Message: %s", errorResponse.toString());
        }
        handleError(message, error);
    }

    public abstract void onLogoutSuccess();

    public abstract void handleError(String errorMessage, Throwable error);
}
