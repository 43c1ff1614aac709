package com.weldavel.model;

import java.io.Serializable;

/**
 * A coupon or Tazepara discount result. CouponActivity fills it from the discount response:
 * firstName = discountMessageType, lastName = message, phone = discount, email =
 * discountTitleType, zip = the typed coupon code, street = discountedTotalPrice, city =
 * totalPrice, state = discountType.
 */
public class AccountDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String zip;
    private String street;
    private String city;
    private String state;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
