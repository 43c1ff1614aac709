/*
 * District spinner listener. Unless dataLoaded is set, it stores the chosen district and, for
 * positions above 0, enables the street spinner and loads that district's streets.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.AdapterView;

class ProfileFragment$17 implements AdapterView.OnItemSelectedListener {
	final ProfileFragment owner;

	ProfileFragment$17(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		timber.log.Timber.d("initNewAddress method dist selected");

		if (!this.owner.dataLoaded) {
			if (position != 0) {
				this.owner.streetSpinner.setEnabled(true);
				this.owner.loadStreets(this.owner.districtList.get(position).getOptionId());
			}

			// Position 0 still writes its option id, and no lower spinner is cleared here.
			this.owner.selectedDistrictId = this.owner.districtList.get(position).getOptionId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
