package com.weldavel.model;

import java.util.ArrayList;

/**
 * A shopping list. ListResponseHandler fills it: id = list name, title = shoppingListId.
 */
public class Collection {
    private String id;
    private String title;
    private ArrayList<Product> products;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
