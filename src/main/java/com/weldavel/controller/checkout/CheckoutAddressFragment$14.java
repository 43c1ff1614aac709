/*
 * Stores the street id for the chosen street spinner position and ignores selections made while
 * the fragment's initialized flag is set.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.widget.AdapterView;

class CheckoutAddressFragment$14
        implements android.widget.AdapterView.OnItemSelectedListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$14(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!this.fragment.initialized) {
            // Position is used directly as an index, so streets must hold at least position + 1
            // entries or get throws.
            this.fragment.selectedStreetId = this.fragment.streets.get(position).getOptionId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
