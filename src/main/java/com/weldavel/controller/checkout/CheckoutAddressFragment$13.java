/*
 * Handles a district choice. Unless initialized is set, it stores the district id and position
 * and, for any position but 0, enables the street spinner and loads that district's streets.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.widget.AdapterView;

class CheckoutAddressFragment$13
        implements android.widget.AdapterView.OnItemSelectedListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$13(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!this.fragment.initialized) {
            if (position != 0) {
                this.fragment.streetSpinner.setEnabled(true);
                this.fragment.loadStreets(this.fragment.districts.get(position).getOptionId());
            }
            // The id is stored even for position 0, so choosing the placeholder makes its id the
            // selected district.
            this.fragment.selectedDistrictId = this.fragment.districts.get(position).getOptionId();
            this.fragment.districtIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
