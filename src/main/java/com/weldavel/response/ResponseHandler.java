/*
 * Builds ProductSummary entries from a JSON array of smart lists and hands them to
 * onSmartListsLoaded. Both overridden failure overloads end in onError with one fixed message.
 */
package com.weldavel.response;

import java.util.ArrayList;

import com.weldavel.model.ProductSummary;

import util.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResponseHandler extends WeldavelResponseHandler {

    public abstract void onSmartListsLoaded(ArrayList<ProductSummary> items); // Always returned on SUCCESS

    public abstract void onError(String message); // Always returned on FAIL

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
        super.onSuccess(statusCode, headers, jsonArray);

        ArrayList<ProductSummary> items = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // An item is allocated for each index but is added only when its element holds a
                // "smartList" object; other elements are dropped without notice.
                ProductSummary item = new ProductSummary();
                JSONObject json = jsonArray.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                JSONObject smartListJson = json.optJSONObject("smartList");
                if(smartListJson != null){
                    item.setId(smartListJson.optInt("smartListId"));
                    // The same smartListType value is stored both as the type and as the badge,
                    // and any missing string becomes empty through optString.
                    item.setSmartListType(smartListJson.optString("smartListType"));
                    item.setName(smartListJson.optString("title"));
                    item.setImageUrl(smartListJson.optString("horizontalImageUrl"));
                    item.setVerticalImageUrl(smartListJson.optString("verticalImageUrl"));
                    item.setBadge(smartListJson.optString("smartListType"));
                    // The product count is read from the outer element, not from the smartList
                    // object, and defaults to 0.
                    item.setProductCount(json.optInt("productCount"));
                    items.add(item);
                }
            }
        }

        // Runs on every success, with an empty list when the array is null, is empty or holds no
        // smart lists.
        onSmartListsLoaded(items);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        onError("Weldavel Listeleri yüklenemedi!");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (throwable != null) {
            Logger.log(throwable, "Request Exception");
        }

        if (errorResponse != null) {
            Logger.log(throwable, "Request Error Message: %s", errorResponse.toString());
        }

        onError("Weldavel Listeleri yüklenemedi!");
    }
}
