/*
 * Street spinner listener that stores the chosen street's option id, except while dataLoaded is
 * true, such as while $20$1 applies a geocoded address.
 */
package com.weldavel.controller.profile;

import android.view.View;
import android.widget.AdapterView;

class ProfileFragment$18 implements AdapterView.OnItemSelectedListener {
	final ProfileFragment owner;

	ProfileFragment$18(ProfileFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!this.owner.dataLoaded) {
			this.owner.selectedStreetId = this.owner.streetList.get(position).getOptionId();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
