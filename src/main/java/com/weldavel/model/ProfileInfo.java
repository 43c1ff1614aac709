package com.weldavel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldavel.R;

import org.json.JSONObject;

/**
 * A saved user address. AddressResponseHandler fills it; the member names do not match the JSON
 * keys: avatarUrl = addrNumber (the address id), nickname = addrName (title), website =
 * addressDetails (the address text), gender = addrNote, firstName = town, lastName = district,
 * phone = street, address = building, city = siteName, country = latitude, zipCode = longitude,
 * birthDate = doorNumber, newsletterOptIn = billto, smsOptIn = shipto, bio/rating = city
 * name/id. ProfileInfo(JSONObject) reads addrNumber, addrName, addressDetails and addrNote.
 */
public class ProfileInfo {
    private String avatarUrl;
    private String nickname;
    private String website;
    private String gender;
    private String firstName;
    private String lastName;
    private String phone;
    private String address;
    private String city;
    private String country;
    private String zipCode;
    private String birthDate;
    private boolean newsletterOptIn;
    private boolean smsOptIn;
    private String bio;
    private int rating;
    private boolean defaultAddress;
    private JSONObject addressGroup;
    private RelativeLayout layout;

    public ProfileInfo() {
    }

    public ProfileInfo(JSONObject json) {
        avatarUrl = json.optString("addrNumber", "");
        nickname = json.optString("addrName", "");
        website = json.isNull("addressDetails") ? null : json.optString("addressDetails");
        gender = json.optString("addrNote", "");
    }

    /**
     * A profile address row: the address id, the title "name surName", whether it is the default
     * bill or ship address ("true"), and the address objects whose addressDetails is the text.
     * The fourth value is not used (always "" at the call site).
     */
    public ProfileInfo(String id, String name, String surName, String unused, String defaultBillAddress,
                       String defaultShipAddress, JSONObject billAddress, JSONObject shipAddress) {
        avatarUrl = id;
        nickname = (name + " " + surName).trim();
        website = shipAddress.optString("addressDetails", "");
        defaultAddress = Boolean.parseBoolean(defaultBillAddress) || Boolean.parseBoolean(defaultShipAddress);
    }

    /**
     * Inflates this address's row: title, text, edit and delete buttons, and the default-address
     * check box.
     */
    public RelativeLayout getLayout(Context context) {
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.profile_address_item, null);
        ((TextView) layout.findViewById(R.id.address_item_header)).setText(nickname);
        ((TextView) layout.findViewById(R.id.address_item_text)).setText(website);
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
            View deleteButton = layout.findViewById(R.id.address_deleteButton);
            deleteButton.setVisibility(deleteButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The address id, kept in avatarUrl.
     */
    public String getAddressId() {
        return avatarUrl;
    }

    /**
     * The address text, kept in website.
     */
    public String getAddressText() {
        return website;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setAddressGroup(JSONObject addressGroup) {
        this.addressGroup = addressGroup;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setNewsletterOptIn(boolean newsletterOptIn) {
        this.newsletterOptIn = newsletterOptIn;
    }

    public void setSmsOptIn(boolean smsOptIn) {
        this.smsOptIn = smsOptIn;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
