package com.weldavel.model;

import java.io.Serializable;

/**
 * One product photo in three sizes: attributeName = list thumbnail (MOBILE_PRODUCT_LIST),
 * attributeValue = detail image (MOBILE_PRODUCT_DETAIL), unit = zoom image (ORIGINAL).
 */
public class Attribute implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attributeName;
    private String attributeValue;
    private String unit;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
