/*
 * Completes a login request. Any successful response, whether the body arrives as a JSON object, a
 * plain string or a JSON array, logs the names of the cookies in the shared client cookie store
 * and then calls onLoginSuccess. The body itself is never read, so success depends only on the
 * HTTP layer calling an onSuccess variant. Each failure variant turns the status code into a user
 * message and passes it, with the throwable, to handleError.
 */
package com.weldavel.response;

import java.util.List;

import timber.log.Timber;
import com.weldavel.network.WeldavelClient;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoginResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        // The store is a static field on the client, so this lists everything it currently holds,
        // not only cookies set by this response. Only names are logged, never values.
        List<org.apache.http.cookie.Cookie> cookies = WeldavelClient.cookieStore.getCookies();
        for (org.apache.http.cookie.Cookie cookie : cookies) {
            Timber.d("Cookie Name: %s", cookie.getName());
        }
        onLoginSuccess();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String res) {
        super.onSuccess(statusCode, headers, res);
        List<org.apache.http.cookie.Cookie> cookies = WeldavelClient.cookieStore.getCookies();
        for (org.apache.http.cookie.Cookie cookie : cookies) {
            Timber.d("Cookie Name: %s", cookie.getName());
        }
        onLoginSuccess();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        List<org.apache.http.cookie.Cookie> cookies = WeldavelClient.cookieStore.getCookies();
        for (org.apache.http.cookie.Cookie cookie : cookies) {
            Timber.d("Cookie Name: %s", cookie.getName());
        }
        onLoginSuccess();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        String message = "Hata Oluştu!";
        // Status 401 maps to the wrong-credentials message and 500 to the server-error message.
        // Every other code gets the generic message.
        if (statusCode == 401) {
            message = "Giriş bilgileriniz yanlış!";
        } else if (statusCode == 500) {
            message = "Sunucu hatası oluştu!";
        }
        handleError(message, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        String message = "Hata Oluştu!";
        if (statusCode == 401) {
            message = "Giriş bilgileriniz yanlış!";
        } else if (statusCode == 500) {
            message = "Sunucu hatası oluştu!";
        }
        handleError(message, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        String message = "Hata Oluştu!";
        if (statusCode == 401) {
            message = "Giriş bilgileriniz yanlış!";
        } else if (statusCode == 500) {
            message = "Sunucu hatası oluştu!";
            // Only in the 500 case does this variant log the throwable and the error body. For 401
            // and other codes it reports without logging.
            if (error != null) {
                Timber.d(error, "Request Exception with serverError: %s", String.valueOf(statusCode));
            }
            if (errorResponse != null) {
                Timber.d(error, "Request Error Message: %s with serverError: %s", errorResponse.toString(), String.valueOf(statusCode));
            }
        }
        handleError(message, error);
    }

    public abstract void onLoginSuccess();

    public abstract void handleError(String errorMessage, Throwable error);
}
