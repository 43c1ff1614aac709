/*
 * Handles a town choice. Unless initialized is set, it stores the town id and position and, for
 * any position but 0, loads that town's districts. It also empties and disables the street
 * spinner.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.widget.AdapterView;

import com.weldavel.model.Option;

import java.util.ArrayList;

class CheckoutAddressFragment$11
        implements android.widget.AdapterView.OnItemSelectedListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$11(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!this.fragment.initialized) {
            // Position 0 triggers no district load, and the district spinner keeps its previous
            // enabled state.
            if (position != 0) {
                this.fragment.districtSpinner.setEnabled(true);
                this.fragment.loadDistricts(this.fragment.towns.get(position).getOptionId());
            }
            this.fragment.selectedTownId = this.fragment.towns.get(position).getOptionId();
            // The town position is kept in deliveryPointCount; the address-submit failure handler
            // reads towns at this index for its analytics event.
            this.fragment.deliveryPointCount = position;
            this.fragment.populateStreetSpinner(new ArrayList<Option>());
            this.fragment.streetSpinner.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
