package com.weldavel.model;

import java.io.Serializable;

/**
 * One product photo in three sizes: the list thumbnail (MOBILE_PRODUCT_LIST), the detail image
 * (MOBILE_PRODUCT_DETAIL) and the zoom image (ORIGINAL).
 */
public class Attribute implements Serializable {
    /**
     * Fixed so a serialized product photo stays readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Any of the three may be null; nothing here falls back to another size.
     */
    private String listImageUrl;
    private String detailImageUrl;
    private String originalImageUrl;

    public String getListImageUrl() {
        return listImageUrl;
    }

    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public void setDetailImageUrl(String detailImageUrl) {
        this.detailImageUrl = detailImageUrl;
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }
}
