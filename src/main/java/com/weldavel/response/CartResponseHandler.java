/*
 * Turns a JSON array of cart lines into CartLine objects kept in the application-wide item cache,
 * then hands that cache to the subclass through handleCart. A successful response rebuilds the
 * cache from scratch. Both failure paths report one fixed message through handleError and leave
 * the cache as it was.
 */
package com.weldavel.response;

import timber.log.Timber;
import com.weldavel.controller.WeldavelApplication;
import com.weldavel.model.CartLine;
import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import android.util.LongSparseArray;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CartResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray res) {
        super.onSuccess(statusCode, headers, res);
        // The cache is shared through the application instance and is cleared before parsing, so a
        // null or empty response leaves it empty rather than holding lines from an earlier load.
        final LongSparseArray<CartLine> cartItems = WeldavelApplication.getInstance().getItemCache();
        cartItems.clear();
        if (res != null && res.length() > 0) {
            for (int i = 0; i < res.length(); i++) {
                JSONObject cartItemObj = res.optJSONObject(i);
                if (cartItemObj != null) {
                    CartLine cartLine = new CartLine();
                    // A missing itemCount gives a quantity of 0 rather than failing the line.
                    cartLine.setQuantity(cartItemObj.optInt("itemCount", 0));
                    JSONObject productObj = cartItemObj.optJSONObject("product");
                    // Lines without a product object are dropped, so the cache can hold fewer
                    // entries than the array has elements. A repeated product id replaces the
                    // earlier line.
                    if (productObj != null) {
                        Product product = CatalogJsonParser.parseProduct(productObj);
                        cartLine.setProduct(product);
                        // Entries are keyed by the product id.
                        cartItems.put(product.getProductId(), cartLine);
                    }
                }
            }
        }
        // handleCart receives the shared cache itself, so any change the subclass makes is seen by
        // every other caller of getItemCache.
        handleCart(cartItems);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        handleError("Alışveriş sepeti yüklenemedi");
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
        handleError("Alışveriş sepeti yüklenemedi");
    }

    public abstract void handleCart(LongSparseArray<CartLine> cartItems);

    public abstract void handleError(String errorMessage);
}
