/*
 * Parses a single product from a JSON object with the shared catalog parser and passes it to
 * handleProduct. A null body yields a newly constructed Product instead of null.
 */
package com.weldavel.response;

import com.weldavel.model.Product;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class ProductResponseHandler extends WeldavelResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
        super.onSuccess(statusCode, headers, res);
        Product product = new Product();
        if (res != null) {
            product = CatalogJsonParser.parseProduct(res);
        }
        handleProduct(product);
    }

    public abstract void handleProduct(Product product);
}
