/*
 * Click handler for the alert shown after a geocode failure. The positive button dismisses the
 * dialog and other buttons do nothing; the alert built in the geocode handler sets only a positive
 * button.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;

class CheckoutAddressFragment$16$1$2
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment$16$1 responseHandler;

    CheckoutAddressFragment$16$1$2(CheckoutAddressFragment$16$1 checkoutAddressFragment$16$1) {
        this.responseHandler = checkoutAddressFragment$16$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
