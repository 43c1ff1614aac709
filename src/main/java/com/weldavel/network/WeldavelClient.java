/*
 * Routes the app's HTTP calls through one shared asynchronous client, which the static block
 * configures once with the TLS socket factory, a user agent, a timeout and a persistent cookie
 * store. Each public request method first checks connectivity with the given context. If the
 * network is up, it prefixes the path with the base URL and hands the request to the client. If
 * not, handleNoConnection cancels everything in flight, reports a failure to JSON handlers,
 * finishes the handler and shows a dialog. Cookies, including the session cookie that
 * hasSessionCookie looks for, live in the shared store across requests.
 */
package com.weldavel.network;

import android.app.AlertDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.weldavel.ApiConfig;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.tools.WeldavelUtils;

import java.security.KeyStore;
import java.util.List;

import util.log.Logger;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeldavelClient {

    // Each request runs in its own context over the shared one, which holds the cookie store: the
    // request keeps its connection in its context, and parallel requests sharing one took each
    // other's connections after those were released.
    private final static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext with a parent reads any attribute it lacks from the shared
            // context but writes new ones only to itself, so each request sees the cookie store
            // yet keeps its own connection.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    public final static PersistentCookieStore cookieStore;

    static {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store instead of reading one from a stream.
            trustStore.load(null, null);

            TrustAllSocketFactory sf = new TrustAllSocketFactory(trustStore);
            sf.setHostnameVerifier(TrustAllSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            client.setSSLSocketFactory(sf);
            String UA = WeldavelApplication.getInstance().isTablet() ? "android-TABLET" : "android-MOBILE";
            client.setUserAgent(UA);
        } catch (Exception e) {
            // A failure here leaves the client without the custom socket factory and user agent,
            // but the steps below still run, so the timeout and cookie store are set in every
            // case.
            Logger.log(e, "WeldavelClient Exception");
        }
        client.setTimeout(1000 * 30); // 30 seconds
        // The store is built on the application instance rather than on any one caller's context.
        cookieStore = new PersistentCookieStore(WeldavelApplication.getInstance());
        client.setCookieStore(cookieStore);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            client.get(context, buildUrl(url), params, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            client.post(context, buildUrl(url), params, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    public static void postJson(Context context, String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            String CONTENT_TYPE_JSON = "application/json";
            // The content type is set both on the entity and in the call, so the body goes out
            // labelled as JSON.
            entity.setContentType(CONTENT_TYPE_JSON);
            client.post(context, buildUrl(url), entity, CONTENT_TYPE_JSON, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    private static String buildUrl(String url) {
        // This is plain concatenation with no separator added, so the path must supply any slash
        // the base URL lacks.
        return ApiConfig.getBaseUrl() + url;
    }

    private static void cancelAllRequests() {
        // Passing true lets running requests be interrupted; this cancels every request on the
        // shared client, not only those started from one context.
        client.cancelAllRequests(true);
    }

    public static boolean hasSessionCookie() {
        // Scans every stored cookie for the exact name JSESSIONID, skipping null names; an empty
        // store yields false.
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            if (cookie.getName() != null && cookie.getName().equals("JSESSIONID")) {
                return true;
            }
        }
        return false;
    }

    public static void putJson(Context context, String url, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            String CONTENT_TYPE_JSON = "application/json";
            entity.setContentType(CONTENT_TYPE_JSON);
            client.put(context, buildUrl(url), entity, CONTENT_TYPE_JSON, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    public static void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            client.put(context, buildUrl(url), params, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    public static void delete(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (WeldavelUtils.isNetworkAvailable(context)) {
            String CONTENT_TYPE_TEXT = "application/text";
            // DELETE requests carry an explicit text content-type header along with the query
            // parameters.
            Header[] header = {new BasicHeader("Content-Type", CONTENT_TYPE_TEXT)};
            client.delete(context, buildUrl(url), header, params, responseHandler);
        } else {
            handleNoConnection(context, responseHandler);
        }
    }

    private static void handleNoConnection(Context context, AsyncHttpResponseHandler responseHandler) {
        // Cancelling first stops every request still running on the shared client before the
        // failure is reported.
        cancelAllRequests();
        // JSON handlers get both failure overloads, with status 400 and null headers and
        // throwable, so a subclass that overrides either one learns of the failure; other handler
        // types get no failure call at all.
        if(responseHandler instanceof JsonHttpResponseHandler)
        {
            ((JsonHttpResponseHandler) responseHandler).onFailure(400, null, null, new JSONObject());
            ((JsonHttpResponseHandler) responseHandler).onFailure(400, null, null, new JSONArray());
        }
        // onFinish is called directly because no request was ever sent, so the library has nothing
        // to deliver it.
        responseHandler.onFinish();
        showConnectionDialog(context);
    }

    private static void showConnectionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = "İnternet Bağlantısı";
        String message = "Cihazınızın internet bağlantısı kapalı görünmektedir." + " Uygulamayı kullanabilmek için lütfen ayarlardan internet bağlantısını açınız.";
        builder.setTitle(title).
                setMessage(message).
                setPositiveButton("Ayarlara Git", (new OpenSettingsListener(context))).
                setNegativeButton("Çıkış Yap", (new ExitAppListener(context)));
        builder.show();
    }


}
