/*
 * Click listener that asks the fragment to start location updates.
 */
package com.weldavel.controller.checkout;

import android.view.View;

class CheckoutAddressFragment$4
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$4(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.startLocationUpdates();
    }
}
