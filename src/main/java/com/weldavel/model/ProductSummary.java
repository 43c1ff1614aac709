/*
 * Holds one smart list tile: its id, its type, a title, two image links, a badge and the number of
 * products it contains, each set and read through plain accessors. It is Serializable, so a tile
 * can be passed along as one value.
 */
package com.weldavel.model;

import java.io.Serializable;

/**
 * A smart list tile. ResponseHandler fills it: id = smartListId, badge = smartListType, name =
 * title, imageUrl = horizontalImageUrl.
 */
public class ProductSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An int that stays 0 on a tile whose id was never set.
     */
    private int id;
    private String smartListType;
    private String name;
    private String imageUrl;
    private String verticalImageUrl;
    /**
     * Only badge can be read back, because smartListType has a setter but no getter; the class
     * comment has the handler fill the badge from smartListType.
     */
    private String badge;
    /**
     * Stays 0 until setProductCount is called.
     */
    private int productCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSmartListType(String smartListType) {
        this.smartListType = smartListType;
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

    public void setVerticalImageUrl(String verticalImageUrl) {
        this.verticalImageUrl = verticalImageUrl;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }
}
