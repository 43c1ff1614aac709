/*
 * Serializable holder for one discount result. Every field is a String kept exactly as set. Each
 * field has a getter and a setter, except discount, which can only be set here.
 */
package com.weldavel.model;

import java.io.Serializable;

/**
 * A coupon or Tazepara discount result. CouponActivity fills it from the discount response and
 * the typed coupon code.
 */
public class AccountDetails implements Serializable {
    /**
     * Keeps the serialized form's version fixed while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No field has a default; each stays null until its setter runs.
     */
    private String discountMessageType;
    private String message;
    private String discount;
    private String discountTitleType;
    private String couponCode;
    /**
     * Prices are held as strings, so this class imposes no number format or unit; a getter returns
     * exactly the text its setter received.
     */
    private String discountedTotalPrice;
    private String totalPrice;
    private String discountType;

    public String getDiscountMessageType() {
        return discountMessageType;
    }

    public void setDiscountMessageType(String discountMessageType) {
        this.discountMessageType = discountMessageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountTitleType() {
        return discountTitleType;
    }

    public void setDiscountTitleType(String discountTitleType) {
        this.discountTitleType = discountTitleType;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDiscountedTotalPrice() {
        return discountedTotalPrice;
    }

    public void setDiscountedTotalPrice(String discountedTotalPrice) {
        this.discountedTotalPrice = discountedTotalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }
}
