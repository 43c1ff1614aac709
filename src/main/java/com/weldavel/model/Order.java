/*
 * Reads a placed order from its JSON into typed fields in the constructor, then takes its lines
 * separately through parseItems, which builds one OrderItem per array entry. The constructor
 * requires only externalId; every other key falls back to zero, false or an empty string. The two
 * delivery hours go through WeldavelUtils.formatHour only when a timeSlot object is present.
 */
package com.weldavel.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.weldavel.tools.WeldavelUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A placed order, read with the purchase-result keys: externalId, createDate, deliveryDate,
 * timeSlot {startHour, finishHour}, statusForShipping (1 = on the way, 2 = preparing),
 * isCancelable, addressDetails, status, paymentType, revenue (total with discounts),
 * coinDiscount, voucherDiscount, deliveryPrice. Its lines come later through parseItems.
 */
public class Order implements Serializable {
    /**
     * Fixed serialization version, so changing it makes previously serialized orders unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String externalOrderId;
    private long createDate;
    private long deliveryDate;
    /**
     * Empty strings rather than null, so an order without a timeSlot still yields strings to
     * display.
     */
    private String deliveryStartTime = "";
    private String deliveryEndTime = "";
    private int statusForShipping;
    private boolean cancelable;
    private String addressDetails;
    private String status;
    private String paymentType;
    private int totalCostWithDiscount;
    private int coinDiscount;
    private int voucherDiscount;
    private int deliveryPrice;
    /**
     * Starts empty, so getItems returns a list even before parseItems runs.
     */
    private ArrayList<OrderItem> items = new ArrayList<OrderItem>();

    public Order(JSONObject json) throws JSONException {
        // getString throws JSONException when externalId is missing, so no order is built without
        // it; every later key uses an opt call and its default.
        externalOrderId = json.getString("externalId");
        createDate = json.optLong("createDate");
        deliveryDate = json.optLong("deliveryDate");
        JSONObject timeSlot = json.optJSONObject("timeSlot");
        if (timeSlot != null) {
            // A timeSlot that lacks startHour or finishHour passes 0 to formatHour, because optInt
            // returns 0 for a missing key.
            deliveryStartTime = WeldavelUtils.formatHour(timeSlot.optInt("startHour"));
            deliveryEndTime = WeldavelUtils.formatHour(timeSlot.optInt("finishHour"));
        }
        statusForShipping = json.optInt("statusForShipping");
        cancelable = json.optBoolean("isCancelable");
        addressDetails = json.optString("addressDetails", "");
        status = json.optString("status", "");
        paymentType = json.optString("paymentType", "");
        totalCostWithDiscount = json.optInt("revenue");
        coinDiscount = json.optInt("coinDiscount");
        voucherDiscount = json.optInt("voucherDiscount");
        deliveryPrice = json.optInt("deliveryPrice");
    }

    /**
     * Replaces the lines with the given order-item array ({product, itemCount, itemType}).
     */
    public void parseItems(JSONArray array) throws JSONException {
        // Parses into a new list and assigns it only after the loop, so a JSONException from a
        // non-object entry leaves the earlier lines in place.
        ArrayList<OrderItem> parsed = new ArrayList<OrderItem>();
        for (int i = 0; i < array.length(); i++) {
            parsed.add(new OrderItem(array.getJSONObject(i)));
        }
        items = parsed;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public String getExternalOrderId() {
        return externalOrderId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public String getDeliveryStartTime() {
        return deliveryStartTime;
    }

    public String getDeliveryEndTime() {
        return deliveryEndTime;
    }

    public int getStatusForShipping() {
        return statusForShipping;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getAddressDetails() {
        return addressDetails;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getTotalCostWithDiscount() {
        return totalCostWithDiscount;
    }

    public int getCoinDiscount() {
        return coinDiscount;
    }

    public int getVoucherDiscount() {
        return voucherDiscount;
    }

    public int getDeliveryPrice() {
        return deliveryPrice;
    }
}
