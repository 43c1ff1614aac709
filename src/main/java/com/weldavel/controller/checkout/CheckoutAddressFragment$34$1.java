/*
 * Click listener on the front of a saved-address row. It runs the basket availability check with
 * the selectAddress action and the row's index in the fragment's addresses list.
 */
package com.weldavel.controller.checkout;

import android.view.View;

class CheckoutAddressFragment$34$1
        implements View.OnClickListener {
    final CheckoutAddressFragment$34 handler;
    final int index;

    CheckoutAddressFragment$34$1(CheckoutAddressFragment$34 checkoutAddressFragment$34, int index) {
        this.handler = checkoutAddressFragment$34;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.handler.fragment.checkUnavailableProducts("selectAddress", this.index);
    }
}
