/*
 * Applies the reverse-geocoded address returned for the device location to the city, town,
 * district and street spinners, one level at a time. While it runs, dataLoaded is set so the
 * spinner listeners neither reset lower levels nor start loads, and a posted runnable clears the
 * flag afterwards. A failure shows an alert, and onFinish closes the loading dialog in either
 * case.
 */
package com.weldavel.controller.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.tools.CatalogJsonParser;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ProfileFragment$20$1 extends JsonHttpResponseHandler {
	final ProfileFragment$20 owner;

	ProfileFragment$20$1(ProfileFragment$20 owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// Set before any setSelection call so the listeners in $15 to $18 skip their
		// reset-and-load work for the selections made here.
		this.owner.owner.dataLoaded = true;

		// optInt yields -1 for a missing or non-numeric key. The > 0 checks below then skip that
		// level, and an id of 0 is skipped too.
		int selectedCityId = response.optInt("selectedCity", -1);
		int selectedTownId = response.optInt("selectedTown", -1);
		int selectedDistrictId = response.optInt("selectedDistrict", -1);
		int selectedStreetId = response.optInt("selectedStreet", -1);
		JSONArray options;

		if (selectedCityId > 0) {
			this.owner.owner.selectedCityId = selectedCityId;

			// Linear search for the spinner row whose option id matches. If none matches, the
			// spinner keeps its selection while selectedCityId still holds the server's id.
			// Passing false to setSelection turns off animation.
			for (int cityIndex = 0; cityIndex < this.owner.owner.cityList.size(); cityIndex++) {
				if (this.owner.owner.cityList.get(cityIndex).getOptionId() == this.owner.owner.selectedCityId) {
					this.owner.owner.citySpinner.setSelection(cityIndex, false);
					break;
				}
			}

			// Towns sent inline replace townList and the spinner's items. Without them, loadTowns
			// fetches them in a separate request.
			options = response.optJSONArray("towns");
			if (options != null) {
				this.owner.owner.townList = CatalogJsonParser.parseCategories(options);
				this.owner.owner.setTownList(this.owner.owner.townList);
			} else {
				this.owner.owner.loadTowns(this.owner.owner.selectedCityId);
			}
		}

		if (selectedTownId > 0) {
			this.owner.owner.selectedTownId = selectedTownId;

			// This loop searches the townList held at this moment, which is the inline list when
			// the response carried one.
			for (int townIndex = 0; townIndex < this.owner.owner.townList.size(); townIndex++) {
				if (this.owner.owner.townList.get(townIndex).getOptionId() == this.owner.owner.selectedTownId) {
					this.owner.owner.townSpinner.setSelection(townIndex, false);
					this.owner.owner.townSpinner.setEnabled(true);
					break;
				}
			}

			options = response.optJSONArray("districts");
			if (options != null) {
				this.owner.owner.districtList = CatalogJsonParser.parseCategories(options);
				this.owner.owner.setDistrictList(this.owner.owner.districtList);
			} else {
				this.owner.owner.loadDistricts(this.owner.owner.selectedTownId);
			}
		}

		if (selectedDistrictId > 0) {
			this.owner.owner.selectedDistrictId = selectedDistrictId;

			for (int districtIndex = 0; districtIndex < this.owner.owner.districtList.size(); districtIndex++) {
				if (this.owner.owner.districtList.get(districtIndex).getOptionId() == this.owner.owner.selectedDistrictId) {
					this.owner.owner.districtSpinner.setSelection(districtIndex, false);
					this.owner.owner.districtSpinner.setEnabled(true);
					break;
				}
			}

			// Streets follow the same pattern: the inline options are used, or loadStreets is
			// requested for the selected district.
			options = response.optJSONArray("streets");
			if (options != null) {
				this.owner.owner.streetList = CatalogJsonParser.parseCategories(options);
				this.owner.owner.setStreetList(this.owner.owner.streetList);
			} else {
				this.owner.owner.loadStreets(this.owner.owner.selectedDistrictId);
			}
		}

		if (selectedStreetId > 0) {
			this.owner.owner.selectedStreetId = selectedStreetId;

			for (int streetIndex = 0; streetIndex < this.owner.owner.streetList.size(); streetIndex++) {
				if (this.owner.owner.streetList.get(streetIndex).getOptionId() == this.owner.owner.selectedStreetId) {
					this.owner.owner.streetSpinner.setSelection(streetIndex, false);
					this.owner.owner.streetSpinner.setEnabled(true);
					break;
				}
			}
		}

		// Posting to the spinner's message queue defers clearing dataLoaded at least until this
		// method has returned and the queue reaches the runnable.
		this.owner.owner.streetSpinner.post(new ProfileFragment$20$1$1(this));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		// This listener closes the alert on its positive button.
		DialogInterface.OnClickListener dialogListener = new ProfileFragment$20$1$2(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner.mainActivity);
		builder.setTitle("Konumunuz Bulunamad\u0131");
		builder.setMessage("Bulundu\u011funuz konum ge\u00e7erli bir adres d\u00f6nd\u00fcrmedi.");

		builder.setPositiveButton("Tamam", dialogListener);
		builder.show();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		try {
			if ((this.owner.owner.loadingDialog != null) && (this.owner.owner.loadingDialog.isShowing())) {
				this.owner.owner.loadingDialog.dismiss();
			}
		} catch (Exception loadingException) {
		}
	}
}
