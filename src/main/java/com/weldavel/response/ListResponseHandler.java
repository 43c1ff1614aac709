/*
 * Converts a JSON array of shopping lists and their items into Collection objects and delivers
 * them through onShoppingListsLoaded, even when the result is empty. Both overridden failure
 * overloads end in onError with one fixed message.
 */
package com.weldavel.response;

import java.util.ArrayList;

import com.weldavel.model.Collection;
import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import util.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ListResponseHandler extends WeldavelResponseHandler {

    public abstract void onShoppingListsLoaded(ArrayList<Collection> collections); // Always returned on SUCCESS

    public abstract void onError(String message); // Always returned on FAIL

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
        super.onSuccess(statusCode, headers, jsonArray);

        ArrayList<Collection> listNames = new ArrayList<>();
        // A null or empty array yields an empty list rather than an error.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject listObject = jsonArray.optJSONObject(i);
                if (listObject == null) {
                    continue;
                }
                Collection c = new Collection();
                JSONObject shoppingListJson = listObject.optJSONObject("shoppingList");
                // Without a "shoppingList" object the Collection keeps its default name and id,
                // but it is still added.
                if(shoppingListJson != null){
                    c.setName(shoppingListJson.optString("name"));
                    c.setShoppingListId(shoppingListJson.optString("shoppingListId"));
                }
                JSONArray productJsonArray = listObject.optJSONArray("shoppingListItemList");
                ArrayList<Product> products = new ArrayList<>();
                // Items that are not objects or lack a "product" object are skipped, so a list can
                // end up with fewer products than items; each product found is parsed by
                // CatalogJsonParser.
                if(productJsonArray != null && productJsonArray.length() > 0){
                    for (int j = 0; j < productJsonArray.length(); j++){
                        JSONObject productJsonObject = productJsonArray.optJSONObject(j);
                        if(productJsonObject != null){
                            JSONObject productJson = productJsonObject.optJSONObject("product");
                            if(productJson != null){
                                products.add(CatalogJsonParser.parseProduct(productJson));
                            }
                        }
                    }
                }
                // Every list gets a product list, which is empty when it has no items and is never
                // null.
                c.setProducts(products);
                listNames.add(c);
            }
        }

        // Runs on every success, with one Collection for each object element of the array, in
        // array order.
        onShoppingListsLoaded(listNames);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);

        onError("Alışveriş listeleri yüklenemedi.");
    }

    /**
     * When the client finds no connection it calls this overload with an empty JSON object and a
     * null throwable, so only the empty body is logged before onError.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);

        if (throwable != null) {
            Logger.log(throwable, "Request Exception");
        }

        if (errorResponse != null) {
            Logger.log(throwable, "Request Error Message: %s", errorResponse.toString());
        }

        onError("Alışveriş listeleri yüklenemedi.");
    }
}
