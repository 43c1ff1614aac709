/*
 * Converts a JSON array of service points into Address objects and passes them to
 * showServicePoints. A null or empty array, or one with no object elements, gives an empty list.
 * Each point takes its id, town, district and address text, plus the city name when a city object
 * is present. Failures go through the one-argument showError, which carries no throwable; only the
 * JSON object failure path logs it.
 */
package com.weldavel.response;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;
import com.weldavel.model.Address;

public abstract class ServicePointResponseHandler extends WeldavelResponseHandler {

    public abstract void showServicePoints(ArrayList<Address> servicePoints);

    public abstract void showError(String msg);

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONArray response) {
        super.onSuccess(statusCode, headers, response);

        ArrayList<Address> servicePoints = new ArrayList<Address>();

        if (response != null && response.length() > 0) {
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonServicePoint = response.optJSONObject(i);
                if (jsonServicePoint != null) {
                    Address servicePoint = new Address();
                    // A missing service point id gives 0.
                    servicePoint.setServicePointId(jsonServicePoint.optInt("servicePointId"));
                    // Town, district and address use optString without a default, so missing keys
                    // yield the library's own default.
                    servicePoint.setTown(jsonServicePoint.optString("town"));
                    servicePoint.setDistrict(jsonServicePoint.optString("district"));
                    servicePoint.setAddress(jsonServicePoint.optString("address"));

                    JSONObject cityObject = jsonServicePoint.optJSONObject("city");
                    // A point without a city object gets no city name, and no city id is read here
                    // in any case.
                    if (cityObject != null) {
                        servicePoint.setCityName(cityObject.optString("name", ""));
                    }

                    servicePoints.add(servicePoint);
                }
            }
        }

        showServicePoints(servicePoints);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String content, Throwable errorResponse) {
        super.onFailure(statusCode, headers, content, errorResponse);
        // The text content is dropped; only the fixed message reaches the user.
        showError("Teslimat noktaları yüklenemedi!");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (throwable != null) {
            Logger.logException(throwable, "Request Exception");
        }

        if (errorResponse != null) {
            Logger.logException(throwable, "Request Error Message: %s",
                    errorResponse.toString());
        }

        String errorMessage = (errorResponse == null) ? "Teslimat noktaları yüklenemedi!" : errorResponse.toString();
        showError(errorMessage);
    }
}
