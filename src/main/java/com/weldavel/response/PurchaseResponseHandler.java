/*
 * Builds Order objects from a JSON array, each through the Order constructor that takes its JSON
 * object, and hands the list to handlePurchases. Request failures report through handleError.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.Order;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        ArrayList<Order> orders = new ArrayList<>();
        for (int i = 0; i < res.length(); i++) {
            // A failing element is reported through handleError at once, with a null throwable,
            // and the loop continues. So handleError can run several times, and handlePurchases
            // still runs afterwards with the orders that did parse.
            try {
                JSONObject obj = res.getJSONObject(i);
                Order order = new Order(obj);
                orders.add(order);
            } catch (JSONException e) {
                handleError("Response parse edilirken hata!!" + e.toString(), null);
                Timber.d(e, "PurchaseResponseHandler Purchase Exception");
            }
        }
        handlePurchases(orders);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        // The raw response text is passed as the message, so it may be null or formatted by the
        // server rather than a user message.
        handleError(res, error);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, error, errorResponse);
        handleError("Siparişler çekilirken hata oluştu", error);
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
        handleError("Siparişler çekilirken hata oluştu", error);
    }

    public abstract void handlePurchases(ArrayList<Order> orders);

    public abstract void handleError(String errorMessage, Throwable error);
}
