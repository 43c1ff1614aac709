/*
 * Click listener that asks the fragment to save the entered address.
 */
package com.weldavel.controller.checkout;

import android.view.View;

class CheckoutAddressFragment$9
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$9(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.saveAddress();
    }
}
