/*
 * Parses a page of products from a JSON object holding a count and a productInfos array, and
 * delivers them through handleProducts. Request failures go to handleError with a fixed message
 * and the throwable.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProductsResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        // The count is read before and apart from the array, so a missing count gives 0 even when
        // products are present.
        int productListCount = res.optInt("count", 0);
        ArrayList<Product> products = new ArrayList<>();
        try {
            // isNull is true both for a missing key and for a JSON null. In either case
            // handleProducts gets an empty list.
            if (!res.isNull("productInfos")) {
                JSONArray productsArray = res.getJSONArray("productInfos");
                for (int i = 0; i < productsArray.length(); i++) {
                    JSONObject productJson = productsArray.optJSONObject(i);
                    if (productJson != null) {
                        // Per-product failures are logged and skipped, keeping the rest of the
                        // page.
                        try {
                            Product product = CatalogJsonParser.parseProduct(productJson);
                            products.add(product);
                        } catch (Exception e) {
                            Timber.d(e, "ProductsFiltersResponseHandler JSONResponseParser Exception");
                        }
                    }
                }
            }
            handleProducts(products, productListCount);
        } catch (Exception e) {
            // An exception outside the per-product catch, such as productInfos not being an array
            // or one thrown by handleProducts itself, is only logged. Neither handleProducts nor
            // handleError is called for it.
            Timber.d(e, "ProductsResponseHandler Parse Exception");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        handleError("Ürün Listesi Yüklenemedi!", error);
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

    public abstract void handleProducts(ArrayList<Product> products, int productListCount);
}
