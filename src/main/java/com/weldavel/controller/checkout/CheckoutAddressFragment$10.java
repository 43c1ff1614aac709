/*
 * Handles a city chosen in the city spinner. Unless the fragment's initialized flag is set, it
 * stores the chosen city's id and position and, for a real entry, starts loading that city's
 * towns. It then empties and disables the district and street spinners so no selections from the
 * previous city remain.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.widget.AdapterView;

import com.weldavel.model.Option;

import java.util.ArrayList;

class CheckoutAddressFragment$10
        implements android.widget.AdapterView.OnItemSelectedListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$10(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // While initialized is true, selections come from code restoring an address, so the
        // reset-and-reload cascade below is skipped.
        if (!this.fragment.initialized) {
            // Position 0 is treated as the placeholder entry: no towns are loaded and the town
            // spinner's enabled state is left as it is.
            if (position != 0) {
                this.fragment.townSpinner.setEnabled(true);
                this.fragment.loadTowns(this.fragment.cities.get(position).getOptionId());
            }
            this.fragment.selectedCityId = this.fragment.cities.get(position).getOptionId();
            this.fragment.cityIndex = position;
            this.fragment.populateDistrictSpinner(new ArrayList<Option>());
            this.fragment.districtSpinner.setEnabled(false);
            this.fragment.populateStreetSpinner(new ArrayList<Option>());
            this.fragment.streetSpinner.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
