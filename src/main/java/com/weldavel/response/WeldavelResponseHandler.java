/*
 * Serves as the common base for the app's JSON response handlers, logging each request's start,
 * its JSON-object successes and its failures. Both failure overloads pass the throwable and status
 * code to one shared routine. That routine starts a connectivity check on timeouts and logs any
 * other error.
 */
package com.weldavel.response;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.tools.WeldavelUtils;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import util.log.Logger;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public abstract class WeldavelResponseHandler extends JsonHttpResponseHandler {
    /**
     * Holds the exact exception classes treated as timeouts; the lookup uses the thrown object's
     * own class, so subclasses of these classes do not match.
     */
    static Set<Class<? extends Throwable>> timeoutExceptions;

    static {
        timeoutExceptions = new HashSet<Class<? extends Throwable>>() {
            {
                add(SocketTimeoutException.class);
                add(ConnectTimeoutException.class);
            }
        };
    }

    private void handleRequestError(Throwable throwable, int statusCode) {
        Logger.log("WeldavelClient Common Service Request Error with statusCode: %s", String.valueOf(statusCode));

        // Without a throwable, only the status code is logged.
        if (throwable == null){
            return;
        }

        // Check for timeout
        if (timeoutExceptions.contains(throwable.getClass())) {
            WeldavelUtils.startConnectivityCheck();
        } else {
            Logger.log(throwable, "WeldavelClient Common Service Request Error");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("WeldavelClient Common Service Request onStart with RequestURL: %s", getRequestURI().toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Only JSONObject successes are logged here; array successes go straight to the library's
        // handler.
        super.onSuccess(statusCode, headers, response);
        Logger.log("WeldavelClient Common Service Request Success with statusCode: %s", String.valueOf(statusCode));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Subclasses call super first, so this runs before their own logging and onError.
        handleRequestError(throwable, statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        handleRequestError(throwable, statusCode);
    }
}
