/*
 * Dialog button handler that reloads the shopping cart items and then runs the pending action with
 * its index, whichever button was pressed.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;

class CheckoutAddressFragment$31
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment fragment;
    final String action;
    final int index;

    CheckoutAddressFragment$31(CheckoutAddressFragment checkoutAddressFragment, String action, int index) {
        this.fragment = checkoutAddressFragment;
        this.action = action;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The two calls run one after the other; performPendingAction does not depend on the
        // result of the cart load.
        this.fragment.loadShoppingCartItems();
        this.fragment.performPendingAction(this.action, this.index);
    }
}
