package com.weldavel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.R;

import org.json.JSONObject;

/**
 * A saved user address. AddressResponseHandler fills it from the address JSON, whose keys the
 * members are named after (name = addrName, note = addrNote, addressText = addressDetails, billTo
 * and shipTo = billto and shipto, cityName and cityId = the city's name and id);
 * ProfileInfo(JSONObject) reads addrNumber, addrName, addressDetails and addrNote.
 */
public class ProfileInfo {
    private String addressId;
    private String name;
    private String addressText;
    private String note;
    private String town;
    private String district;
    private String street;
    private String building;
    private String siteName;
    private String latitude;
    private String longitude;
    private String doorNumber;
    private boolean billTo;
    private boolean shipTo;
    private String cityName;
    private int cityId;
    private boolean defaultAddress;
    private JSONObject addressGroup;
    private RelativeLayout layout;

    /**
     * This empty constructor is for filling the address through the setters.
     */
    public ProfileInfo() {
    }

    public ProfileInfo(JSONObject json) {
        addressId = json.optString("addrNumber", "");
        name = json.optString("addrName", "");
        // isNull is true for both a missing key and a JSON null, so either case leaves addressText
        // null. setText(null) then shows nothing.
        addressText = json.isNull("addressDetails") ? null : json.optString("addressDetails");
        note = json.optString("addrNote", "");
    }

    /**
     * A profile address row: the address id, the title "name surName", whether it is the default
     * bill or ship address ("true"), and the address objects whose addressDetails is the text.
     * The fourth value is not used (always "" at the call site).
     */
    public ProfileInfo(String id, String name, String surName, String unused, String defaultBillAddress,
                       String defaultShipAddress, JSONObject billAddress, JSONObject shipAddress) {
        addressId = id;
        // trim removes the joining space when either part is empty: name "A" and surName "" give
        // "A", not "A ". A null part appears as the text "null".
        this.name = (name + " " + surName).trim();
        // The text comes from the ship address, and a null shipAddress throws
        // NullPointerException.
        addressText = shipAddress.optString("addressDetails", "");
        // parseBoolean is true only for "true" in any letter case. Null or any other text counts
        // as false.
        defaultAddress = Boolean.parseBoolean(defaultBillAddress) || Boolean.parseBoolean(defaultShipAddress);
    }

    /**
     * Inflates this address's row: title, text, edit and delete buttons, and the default-address
     * check box.
     */
    public RelativeLayout getLayout(Context context) {
        // Each call inflates a new row and keeps it in layout, so EditClick always acts on the row
        // from the latest call.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.profile_address_item, null);
        ((TextView) layout.findViewById(R.id.address_item_header)).setText(name);
        ((TextView) layout.findViewById(R.id.address_item_text)).setText(addressText);
        // The delete button shows only after the edit button is pressed.
        layout.findViewById(R.id.address_deleteButton).setVisibility(View.GONE);
        return layout;
    }

    /**
     * The row's edit button: shows or hides the row's delete button.
     */
    public class EditClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // layout is null until getLayout has run, so a click before that throws
            // NullPointerException.
            View deleteButton = layout.findViewById(R.id.address_deleteButton);
            // Each tap flips the button between VISIBLE and GONE. A button left INVISIBLE also
            // counts as hidden and turns VISIBLE.
            deleteButton.setVisibility(deleteButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setAddressGroup(JSONObject addressGroup) {
        this.addressGroup = addressGroup;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDoorNumber(String doorNumber) {
        this.doorNumber = doorNumber;
    }

    public void setBillTo(boolean billTo) {
        this.billTo = billTo;
    }

    public void setShipTo(boolean shipTo) {
        this.shipTo = shipTo;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
