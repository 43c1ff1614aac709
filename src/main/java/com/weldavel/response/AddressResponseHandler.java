/*
 * Turns a successful JSON array of addresses into ProfileInfo objects and hands the list to the
 * subclass through showAddresses. Any failure reaches the subclass through showError. Subclasses
 * supply the two display hooks, and each callback runs the superclass version first.
 * parseAddresses walks the array in order and passes each element to parseAddress. Any element
 * that is not a JSON object throws, so no partial list is shown and a single showError call
 * replaces it.
 */
package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.ProfileInfo;

public abstract class AddressResponseHandler extends WeldavelResponseHandler {

	public abstract void showAddresses(ArrayList<ProfileInfo> addresses);

	public abstract void showError(String msg, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		super.onSuccess(statusCode, headers, response);

		// Catching every exception means a non-object element or a null array produces one error
		// message instead of a partial list.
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

		if (errorResponse != null) {
			// Passes the same throwable as the log above, which can be null here when only a body
			// came back.
			Logger.logException(throwable, "Request Error Message: %s",
					errorResponse.toString());
		}

        // With no body a fixed message is shown; otherwise the raw JSON text of the body becomes
        // the message.
        String errorMessage = (errorResponse == null) ? "İstek Hata ile sonuçlandı" : errorResponse.toString();
		showError(errorMessage, throwable);
	}

    /**
     * Missing keys fall back to "" or false, so every element yields a ProfileInfo.
     */
    private static ProfileInfo parseAddress(JSONObject addressObject) {

        ProfileInfo address = new ProfileInfo();
             address.setTown(addressObject.optString("town", ""));
             address.setDistrict(addressObject.optString("district", ""));
             address.setStreet(addressObject.optString("street", ""));

             address.setBuilding(addressObject.optString("building", ""));
             address.setSiteName(addressObject.optString("siteName", ""));
             address.setLatitude(addressObject.optString("latitude", ""));
             address.setLongitude(addressObject.optString("longitude", ""));

             address.setDoorNumber(addressObject.optString("doorNumber", ""));
             address.setNote(addressObject.optString("addrNote", ""));
             address.setBillTo(addressObject.optBoolean("billto", false));
             address.setShipTo(addressObject.optBoolean("shipto", false));

             // The JSON keys differ from the setter names here: addrNumber feeds the address id,
             // addrName the name and addressDetails the address text.
             address.setAddressId(addressObject.optString("addrNumber", ""));
             address.setName(addressObject.optString("addrName", ""));
             address.setAddressText(addressObject.optString("addressDetails", ""));

             // City name and id stay unset when "city" is absent or not an object.
             JSONObject cityObject = addressObject.optJSONObject("city");
             if (cityObject != null) {
                 address.setCityName(cityObject.optString("name", ""));
                 // A city object without an id gives 0.
                 address.setCityId(cityObject.optInt("id", 0));
             }

        return address;
    }

    private static ArrayList<ProfileInfo> parseAddresses(JSONArray obj) throws JSONException {

        ArrayList<ProfileInfo> addressList = new ArrayList<>();

        // Elements keep server order; an empty array gives an empty list, and showAddresses is
        // still called with it.
        for (int i = 0; i < obj.length(); i++) {
            JSONObject addressObject = obj.getJSONObject(i);

            ProfileInfo address = parseAddress(addressObject);
            addressList.add(address);
        }

        return addressList;
    }
}
