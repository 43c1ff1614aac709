/*
 * Dialog button handler that opens the basket screen, sets result code 401 on the checkout
 * activity and finishes it, whichever button was pressed.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;
import android.content.Intent;

import com.weldavel.controller.product.BasketActivity;

class CheckoutAddressFragment$30
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$30(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.fragment.getActivity(), BasketActivity.class);
        this.fragment.startActivity(intent);
        // The result is set before finish, so the activity that started checkout receives 401.
        this.fragment.activity.setResult(401);
        this.fragment.activity.finish();
    }
}
