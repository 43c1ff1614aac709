package com.weldavel.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The open checkout; only whether it holds items is read. Built from {"items": [cart line, ...]}.
 */
public class Checkout {
    /**
     * Final and never null; getItems() returns this same live list.
     */
    private final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

    public Checkout(JSONObject json) {
        // A missing or non-array "items" leaves the checkout empty.
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, e.g. [{...}, 3, null] yields one item.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    public ArrayList<JSONObject> getItems() {
        return items;
    }
}
