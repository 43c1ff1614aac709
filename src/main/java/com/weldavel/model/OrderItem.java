package com.weldavel.model;

import java.io.Serializable;

import com.weldavel.tools.CatalogJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order: the product, its quantity ("itemCount") and item type ("ZPN" = gift).
 */
public class OrderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Product product;
    private final int quantity;
    private final String itemType;

    /**
     * For CartLine, a basket line, which keeps its own product and quantity.
     */
    protected OrderItem() {
        // These are placeholders, since a CartLine keeps its own product and quantity.
        product = null;
        quantity = 0;
        itemType = "";
    }

    OrderItem(JSONObject json) throws JSONException {
        // A missing product key makes getJSONObject throw JSONException, so the line is never
        // built.
        product = CatalogJsonParser.parseProduct(json.getJSONObject("product"));
        // Reordering keys the cart by getId(), so an order line's product keeps its product id
        // there instead of the description.
        product.setId(String.valueOf(product.getProductId()));
        // A missing itemCount reads as 0.
        quantity = json.optInt("itemCount");
        itemType = json.optString("itemType", "");
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getItemType() {
        return itemType;
    }
}
