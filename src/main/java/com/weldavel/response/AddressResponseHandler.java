package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.ProfileInfo;

/**
 * Base for handlers that parse a JSON array of address objects; subclasses receive either the
 * parsed list or an error message with its cause.
 */
public abstract class AddressResponseHandler extends WeldavelResponseHandler {

	public abstract void showAddresses(ArrayList<ProfileInfo> addresses);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);

		// Any parse failure, including a non-object array element, is reported through showError
		// instead of escaping the callback.
		try {
			showAddresses(parseAddresses(response));

		} catch (Exception e) {
			showError("Addressleri çekerken hata oluştu " + e.toString(), e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (throwable != null) {
			Logger.logException(throwable, "Request Exception");
		}

		// Passes throwable even when it is null, so this entry can log the body without a cause.
		if (errorResponse != null) {
			Logger.logException(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}

        String errorMessage = (errorResponse == null) ? "İstek Hata ile sonuçlandı" : errorResponse.toString();
		showError(errorMessage, throwable);
	}

    /**
     * Missing keys fall back to "" or false, so every element yields a ProfileInfo. Address fields
     * are stored in ProfileInfo setters whose names do not match the JSON keys; readers must use
     * the same mapping.
     */
    private static ProfileInfo parseAddress(JSONObject addressObject) {

        ProfileInfo address = new ProfileInfo();
             address.setFirstName(addressObject.optString("town", ""));
             address.setLastName(addressObject.optString("district", ""));
             address.setPhone(addressObject.optString("street", ""));

             address.setAddress(addressObject.optString("building", ""));
             address.setCity(addressObject.optString("siteName", ""));
             address.setCountry(addressObject.optString("latitude", ""));
             address.setZipCode(addressObject.optString("longitude", ""));

             address.setBirthDate(addressObject.optString("doorNumber", ""));
             address.setGender(addressObject.optString("addrNote", ""));
             address.setNewsletterOptIn(addressObject.optBoolean("billto", false));
             address.setSmsOptIn(addressObject.optBoolean("shipto", false));

             address.setAvatarUrl(addressObject.optString("addrNumber", ""));
             address.setNickname(addressObject.optString("addrName", ""));
             address.setWebsite(addressObject.optString("addressDetails", ""));

             // Bio and rating stay unset when "city" is absent or not an object.
             JSONObject cityObject = addressObject.optJSONObject("city");
             if (cityObject != null) {
                 address.setBio(cityObject.optString("name", ""));
                 address.setRating(cityObject.optInt("id", 0));
             }

        return address;
    }

    /**
     * Throws JSONException on the first non-object element, discarding the whole list.
     */
    private static ArrayList<ProfileInfo> parseAddresses(JSONArray obj) throws JSONException {

        ArrayList<ProfileInfo> addressList = new ArrayList<>();

        for (int i = 0; i < obj.length(); i++) {
            JSONObject addressObject = obj.getJSONObject(i);

            ProfileInfo address = parseAddress(addressObject);
            addressList.add(address);
        }

        return addressList;
    }
}
