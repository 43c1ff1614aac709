/*
 * City spinner listener. While dataLoaded is false it records the chosen city, starts loading its
 * towns, and empties and disables the district and street spinners.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.AdapterView;

import com.weldavel.model.Option;

import java.util.ArrayList;

class ProfileFragment$15 implements AdapterView.OnItemSelectedListener {
	final ProfileFragment owner;

	ProfileFragment$15(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		timber.log.Timber.d("initNewAddress method city selected");
		// dataLoaded is set, for example while $20$1 applies a geocoded address, so selections
		// made then do not reset the chain.
		if (!this.owner.dataLoaded) {
			// Position 0 loads no towns, yet its option id is still stored as the selected city.
			if (position != 0) {
				this.owner.townSpinner.setEnabled(true);
				this.owner.loadTowns(this.owner.cityList.get(position).getOptionId());
			}
			this.owner.selectedCityId = this.owner.cityList.get(position).getOptionId();
			this.owner.setDistrictList(new ArrayList<Option>());
			this.owner.districtSpinner.setEnabled(false);

			this.owner.setStreetList(new ArrayList<Option>());
			this.owner.streetSpinner.setEnabled(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
