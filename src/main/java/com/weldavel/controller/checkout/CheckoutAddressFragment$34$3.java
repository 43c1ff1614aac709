/*
 * Click listener for the add-address footer. It opens AddressActivity with isCheckout set to true
 * and starts it for a result with request code 500, so the result returns to the fragment's
 * onActivityResult.
 */
package com.weldavel.controller.checkout;

import android.content.Intent;
import android.view.View;

class CheckoutAddressFragment$34$3
        implements View.OnClickListener {
    final CheckoutAddressFragment$34 handler;

    CheckoutAddressFragment$34$3(CheckoutAddressFragment$34 checkoutAddressFragment$34) {
        this.handler = checkoutAddressFragment$34;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(this.handler.fragment.activity, AddressActivity.class);
        i.putExtra("isCheckout", true);
        this.handler.fragment.startActivityForResult(i, 500);
    }
}
