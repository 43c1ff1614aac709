/*
 * Holds one shopping list's name, its id and the products on it, each set and read through plain
 * accessors.
 */
package com.weldavel.model;

import java.util.ArrayList;

/**
 * A shopping list, as ListResponseHandler fills it.
 */
public class Collection {
    private String name;
    private String shoppingListId;
    /**
     * Has no initial value, so getProducts returns null until setProducts is called.
     */
    private ArrayList<Product> products;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShoppingListId() {
        return shoppingListId;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }
}
