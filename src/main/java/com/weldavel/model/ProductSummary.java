package com.weldavel.model;

import java.io.Serializable;

/**
 * A smart list tile. ResponseHandler fills it: id = smartListId, sku and badge = smartListType,
 * name = title, imageUrl = horizontalImageUrl, url = verticalImageUrl, stock = productCount.
 */
public class ProductSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String sku;
    private String name;
    private String imageUrl;
    private String url;
    private String badge;
    private int stock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }
}
