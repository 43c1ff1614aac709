/*
 * Parses a JSON array of recommended products with the shared catalog parser and passes the list
 * to handleRecommendations. Failures go to handleError with the throwable.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RecommendProductsResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        ArrayList<Product> recommendedList = new ArrayList<>();
        if (res != null && res.length() > 0) {
            // Non-object elements and products that throw while parsing are skipped. A null or
            // empty array yields an empty list rather than an error.
            for (int i = 0; i < res.length(); i++) {
                JSONObject recommendedObj = res.optJSONObject(i);
                if (recommendedObj != null) {
                    try {
                        Product recommendedProduct = CatalogJsonParser.parseProduct(recommendedObj);
                        recommendedList.add(recommendedProduct);
                    } catch (Exception e) {
                        Timber.d(e, "RecommendProductsResponseHandler JSONResponseParser Exception");
                    }
                }
            }
        }
        handleRecommendations(recommendedList);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        // The raw response text, possibly null, is the message here. The JSON-object failure uses
        // a fixed message instead.
        handleError(res, error);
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
        handleError("Ürün Listesi Yüklenemedi!", error);
    }

    public abstract void handleError(String errorMessage, Throwable error);

    public abstract void handleRecommendations(ArrayList<Product> recommendedList);
}
