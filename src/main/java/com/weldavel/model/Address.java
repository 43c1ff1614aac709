package com.weldavel.model;

import org.json.JSONObject;

/**
 * A delivery (pickup) point. ServicePointResponseHandler fills it through the setters (type =
 * servicePointId, line1 = city name, line2 = town, postalCode = district, note = address);
 * Address(JSONObject) reads the same keys plus "name" and "deliveryPointTooltip".
 */
public class Address {
    private String name;
    private String deliveryPointTooltip;
    private int type;
    private String line1;
    private String line2;
    private String postalCode;
    private String note;

    public Address() {
    }

    public Address(JSONObject json) {
        type = json.optInt("servicePointId");
        name = json.optString("name", "");
        deliveryPointTooltip = json.isNull("deliveryPointTooltip") ? null : json.optString("deliveryPointTooltip");
        line2 = json.optString("town");
        postalCode = json.optString("district");
        note = json.optString("address");
        JSONObject city = json.optJSONObject("city");
        if (city != null) {
            line1 = city.optString("name", "");
        }
    }

    /**
     * The service point id, which both ways of filling keep in the type field.
     */
    public int getId() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDeliveryPointTooltip() {
        return deliveryPointTooltip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
