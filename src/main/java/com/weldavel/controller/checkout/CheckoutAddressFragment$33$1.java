/*
 * Click listener for one delivery point row. It runs the basket availability check with the
 * selectDeliveryPoint action and the row's index in the fragment's delivery point list.
 */
package com.weldavel.controller.checkout;

import android.view.View;

class CheckoutAddressFragment$33$1
        implements View.OnClickListener {
    final CheckoutAddressFragment$33 handler;
    final int index;

    CheckoutAddressFragment$33$1(CheckoutAddressFragment$33 checkoutAddressFragment$33, int index) {
        this.handler = checkoutAddressFragment$33;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.handler.fragment.checkUnavailableProducts("selectDeliveryPoint", this.index);
    }
}
