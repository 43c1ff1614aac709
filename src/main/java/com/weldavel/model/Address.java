/*
 * Model of a delivery point, filled either field by field through setters or all at once from a
 * JSON object. With the no-argument constructor, name and deliveryPointTooltip stay null, because
 * neither has a setter.
 */
package com.weldavel.model;

import org.json.JSONObject;

/**
 * A delivery (pickup) point. ServicePointResponseHandler fills it through the setters;
 * Address(JSONObject) reads the same keys plus "name" and "deliveryPointTooltip".
 */
public class Address {
    private String name;
    private String deliveryPointTooltip;
    private int servicePointId;
    private String cityName;
    private String town;
    private String district;
    private String address;

    public Address() {
    }

    public Address(JSONObject json) {
        // optInt returns 0 when servicePointId is missing or not a number, so an id of 0 cannot be
        // told apart from an absent one.
        servicePointId = json.optInt("servicePointId");
        name = json.optString("name", "");
        // isNull is true for a missing key or a JSON null, so either case leaves the tooltip as
        // Java null instead of a string.
        deliveryPointTooltip = json.isNull("deliveryPointTooltip") ? null : json.optString("deliveryPointTooltip");
        // town, district and address fall back to empty strings when absent.
        town = json.optString("town");
        district = json.optString("district");
        address = json.optString("address");
        JSONObject city = json.optJSONObject("city");
        // cityName is set only when "city" is a nested object; otherwise it stays null, unlike the
        // other strings.
        if (city != null) {
            cityName = city.optString("name", "");
        }
    }

    /**
     * The service point id.
     */
    public int getId() {
        return servicePointId;
    }

    public String getName() {
        return name;
    }

    public String getDeliveryPointTooltip() {
        return deliveryPointTooltip;
    }

    public void setServicePointId(int servicePointId) {
        this.servicePointId = servicePointId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
