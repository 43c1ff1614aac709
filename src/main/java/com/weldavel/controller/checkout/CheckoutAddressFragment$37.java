/*
 * Button handler for the not-deliverable dialog. It dismisses the dialog, logging any failure, and
 * then switches the fragment to the delivery point option, whichever button was pressed.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;

class CheckoutAddressFragment$37
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$37(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            timber.log.Timber.d(e, "showNotDelivery method dialog.dismiss  Exception");
        }
        this.fragment.toggleDeliveryPointOption();
    }
}
