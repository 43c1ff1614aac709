/*
 * Town spinner listener. Unless dataLoaded is set, it stores the chosen town, loads that town's
 * districts for positions above 0, and empties and disables the street spinner.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.AdapterView;

import com.weldavel.model.Option;

import java.util.ArrayList;

class ProfileFragment$16 implements AdapterView.OnItemSelectedListener {
	final ProfileFragment owner;

	ProfileFragment$16(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		timber.log.Timber.d("initNewAddress method town selected");
		if (!this.owner.dataLoaded) {
			if (position != 0) {
				this.owner.districtSpinner.setEnabled(true);
				this.owner.loadDistricts(this.owner.townList.get(position).getOptionId());
			}
			// As with cities, position 0 still writes its option id even though nothing is loaded
			// for it.
			this.owner.selectedTownId = this.owner.townList.get(position).getOptionId();

			this.owner.setStreetList(new ArrayList<Option>());
			this.owner.streetSpinner.setEnabled(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
