/*
 * Reads a cart availability result and passes three values to handleAvailability: the number of
 * cart items, whether carts were merged, and the removed products joined into one message. A
 * failed request logs what it has and reports a fixed message through handleError.
 */
package com.weldavel.response;

import timber.log.Timber;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductAvailabilityResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        boolean isMerged = false;
        String removedProductMessage = "";
        int productsCount = 0;
        // The reads run in order inside one try block, so a missing key stops the rest. Values
        // read before it are kept, and later ones keep their defaults of 0, false and an empty
        // string.
        try {
            final JSONArray cartItems = res.getJSONArray("cartItems");
            productsCount = cartItems.length();
            isMerged = res.getBoolean("isMerged");

            JSONArray deletedProducts = res.getJSONArray("removedProductsList");
            for (int i = 0; i < deletedProducts.length(); i++) {
                // Each entry is preceded by a newline, so entries A and B give a newline, A, a
                // newline, then B. An empty list leaves the message empty.
                removedProductMessage = removedProductMessage + "\n" + deletedProducts.get(i);
            }
        } catch (JSONException e) {
            Timber.d(e, "ProductAvailabilityResponseHandler JSONParse Exception");
        }
        handleAvailability(isMerged, removedProductMessage, productsCount);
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
        handleError("Product Available Check Exception");
    }

    public abstract void handleError(String errorMessage);

    public abstract void handleAvailability(boolean isMerged, String removedProductMessage, int productsCount);
}
