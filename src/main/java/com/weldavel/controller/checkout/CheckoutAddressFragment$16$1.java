/*
 * Handles the reverse-geocode response for the device location and fills the city, town, district
 * and street spinners from it. It first sets the fragment's initialized flag so the spinner
 * listeners ignore the selections made here. It then goes through the four levels in order: each
 * level selects the matching entry in its spinner and fills the next level, either from the
 * response or through a separate load. A posted runnable clears the flag afterwards, and onFinish
 * dismisses the loading dialog after both success and failure.
 */
package com.weldavel.controller.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class CheckoutAddressFragment$16$1
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment$16 locationListener;

    CheckoutAddressFragment$16$1(CheckoutAddressFragment$16 checkoutAddressFragment$16) {
        this.locationListener = checkoutAddressFragment$16;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // This is set before any setSelection call, so the item-selected listeners skip their
        // reset-and-reload cascade while values are being applied.
        this.locationListener.fragment.initialized = true;
        // Each id defaults to -1 when absent, and only positive ids are applied, so a missing or
        // zero level leaves that spinner and its stored id unchanged.
        int cityId = response.optInt("selectedCity", -1);
        int townId = response.optInt("selectedTown", -1);
        int districtId = response.optInt("selectedDistrict", -1);
        int streetId = response.optInt("selectedStreet", -1);
        if (cityId > 0) {
            this.locationListener.fragment.selectedCityId = cityId;
            // A linear search finds the spinner position whose option id equals the returned city.
            // If none matches, the spinner keeps its selection, but selectedCityId has already
            // changed.
            for (int i = 0; i < this.locationListener.fragment.cities.size(); i++) {
                if (this.locationListener.fragment.cities.get(i).getOptionId() == this.locationListener.fragment.selectedCityId) {
                    // The false argument selects without animation.
                    this.locationListener.fragment.citySpinner.setSelection(i, false);
                    break;
                }
            }
            // Towns included in the response are parsed and shown at once. Otherwise loadTowns is
            // called with the city id, and the town search below runs on whatever towns list the
            // fragment holds at that moment.
            JSONArray towns = response.optJSONArray("towns");
            if (towns != null) {
                this.locationListener.fragment.towns = CatalogJsonParser.parseCategories(towns);
                this.locationListener.fragment.populateTownSpinner(this.locationListener.fragment.towns);
            } else {
                this.locationListener.fragment.loadTowns(this.locationListener.fragment.selectedCityId);
            }
        }
        // The town level follows the same pattern, and the town spinner is enabled only when a
        // matching town is found in the list.
        if (townId > 0) {
            this.locationListener.fragment.selectedTownId = townId;
            for (int i = 0; i < this.locationListener.fragment.towns.size(); i++) {
                if (this.locationListener.fragment.towns.get(i).getOptionId() == this.locationListener.fragment.selectedTownId) {
                    this.locationListener.fragment.townSpinner.setSelection(i, false);
                    this.locationListener.fragment.townSpinner.setEnabled(true);
                    break;
                }
            }
            JSONArray districts = response.optJSONArray("districts");
            if (districts != null) {
                this.locationListener.fragment.districts = CatalogJsonParser.parseCategories(districts);
                this.locationListener.fragment.populateDistrictSpinner(this.locationListener.fragment.districts);
            } else {
                this.locationListener.fragment.loadDistricts(this.locationListener.fragment.selectedTownId);
            }
        }
        // Levels are checked independently. For example, a response with selectedDistrict 7 but no
        // selectedTown still applies district 7, searching the current districts list.
        if (districtId > 0) {
            this.locationListener.fragment.selectedDistrictId = districtId;
            for (int i = 0; i < this.locationListener.fragment.districts.size(); i++) {
                if (this.locationListener.fragment.districts.get(i).getOptionId() == this.locationListener.fragment.selectedDistrictId) {
                    this.locationListener.fragment.districtSpinner.setSelection(i, false);
                    this.locationListener.fragment.districtSpinner.setEnabled(true);
                    break;
                }
            }
            JSONArray streets = response.optJSONArray("streets");
            if (streets != null) {
                this.locationListener.fragment.streets = CatalogJsonParser.parseCategories(streets);
                this.locationListener.fragment.populateStreetSpinner(this.locationListener.fragment.streets);
            } else {
                this.locationListener.fragment.loadStreets(this.locationListener.fragment.selectedDistrictId);
            }
        }
        // Streets are the last level, so only the stored id, the spinner selection and its enabled
        // state are set.
        if (streetId > 0) {
            this.locationListener.fragment.selectedStreetId = streetId;
            for (int i = 0; i < this.locationListener.fragment.streets.size(); i++) {
                if (this.locationListener.fragment.streets.get(i).getOptionId() == this.locationListener.fragment.selectedStreetId) {
                    this.locationListener.fragment.streetSpinner.setSelection(i, false);
                    this.locationListener.fragment.streetSpinner.setEnabled(true);
                    break;
                }
            }
        }
        // Clearing the flag in a posted runnable means the item-selected callbacks from the
        // setSelection calls above, which the spinners deliver later, still see initialized as
        // true.
        this.locationListener.fragment.streetSpinner.post(new CheckoutAddressFragment$16$1$1(this));
    }

    /**
     * Any failed geocode request shows a one-button alert on the activity. The spinners and the
     * initialized flag are left untouched.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        DialogInterface.OnClickListener dialogClickListener = new CheckoutAddressFragment$16$1$2(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.locationListener.fragment.activity);
        builder.setTitle("Konumunuz Bulunamad\u0131");
        builder.setMessage("Bulundu\u011funuz konum ge\u00e7erli bir adres d\u00f6nd\u00fcrmedi.");
        builder.setPositiveButton("Tamam", dialogClickListener);
        builder.show();
    }

    @Override
    public void onFinish() {
        // This runs after both success and failure. The null and isShowing checks and the catch
        // keep a closed or detached dialog from breaking the handler.
        super.onFinish();
        try {
            if (this.locationListener.fragment.activity.loadingDialog != null && this.locationListener.fragment.activity.loadingDialog.isShowing()) {
                this.locationListener.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "onLocationChanged method loadingDialog Exception");
        }
    }
}
