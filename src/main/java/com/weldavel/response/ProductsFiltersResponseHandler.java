/*
 * Unpacks a filtered product listing and delivers it in one call to handleFilteredProducts: the
 * products and their total count from a wrapper object, plus the availability flag and the brand,
 * diet and category filter lists. The wrapper and its product array are required. Each filter
 * section is optional and keeps its default when absent. Any failure, whether during parsing or in
 * the request, ends in handleError with the same fixed message.
 */
package com.weldavel.response;

import java.util.ArrayList;

import timber.log.Timber;
import com.weldavel.model.LoginRequest;
import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProductsFiltersResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        ArrayList<Product> products = new ArrayList<>();
        ArrayList<LoginRequest> particularNutritionFilters = new ArrayList<>();
        ArrayList<LoginRequest> categoryFilters = new ArrayList<>();
        ArrayList<LoginRequest> brandFilters = new ArrayList<>();
        // The total count is read apart from the product array, so it need not equal the number of
        // products delivered.
        int productListTotalSize = 0;
        boolean availableProductFilter = false;
        try {
            JSONObject productInfoWrapper = res.getJSONObject("productInfoWrapper");
            productListTotalSize = productInfoWrapper.optInt("count", 0);

            JSONArray productsArray = productInfoWrapper.getJSONArray("productInfos");
            // A product that fails to parse is logged and skipped, so the list can be shorter than
            // the array without aborting the rest.
            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject productJson = productsArray.optJSONObject(i);
                if (productJson != null) {
                    try {
                        products.add(CatalogJsonParser.parseProduct(productJson));
                    } catch (Exception e) {
                        Timber.d(e, "JSONResponseParser Exception");
                    }
                }
            }

            //Available Filter
            JSONObject availableProductFilters = res.optJSONObject("availableProductFilters");
            // The flag stays false when the section is missing or has no checked field.
            if (availableProductFilters != null) {
                availableProductFilter = availableProductFilters.optBoolean("checked", false);
            }

            //Brand Filter
            brandFilters = CatalogJsonParser.parseFilters(res.optJSONArray("brandFilters"));

            //Diet Filter
            JSONObject customFilters = res.optJSONObject("customFilters");
            if (customFilters != null) {
                // Diet filters come only from the PARTICULAR_NUTRITION array inside customFilters.
                // Without customFilters the list stays empty.
                particularNutritionFilters = CatalogJsonParser.parseFilters(customFilters.optJSONArray("PARTICULAR_NUTRITION"));
            }

            //Category Filter
            categoryFilters = CatalogJsonParser.parseCheckedFilters(res.optJSONArray("categoryFilters"));
            // Called only when everything above succeeds; any other exception, such as a missing
            // productInfoWrapper, is logged and reported through handleError.
            handleFilteredProducts(products, productListTotalSize, availableProductFilter, brandFilters, particularNutritionFilters, categoryFilters);
        } catch (Exception e) {
            // Because handleFilteredProducts is called inside the try, an exception thrown by the
            // subclass's own handler also lands here and is reported as a load error.
            Timber.d(e, "ProductsFiltersResponseHandler Exception");
            handleError("Ürün Listesi Yüklenemedi!");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
        super.onFailure(statusCode, headers, res, error);
        handleError("Ürün Listesi Yüklenemedi!");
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
        handleError("Ürün Listesi Yüklenemedi!");
    }

    public abstract void handleError(String errorMessage);

    /**
     * The particular-nutrition list arrives as dietFilters. The three filter lists are passed in
     * the order brand, diet, category, so the caller's argument order must match.
     */
    public abstract void handleFilteredProducts(ArrayList<Product> products, int totalProductCount, boolean availableFilter, ArrayList<LoginRequest> brandFilters, ArrayList<LoginRequest> dietFilters, ArrayList<LoginRequest> categoryFilters);
}
