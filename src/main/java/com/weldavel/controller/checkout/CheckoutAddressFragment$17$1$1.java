/*
 * Click handler for the location-timeout alert. The positive button dismisses it and any other
 * button does nothing, which matches the alert's single positive button.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;

class CheckoutAddressFragment$17$1$1
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment$17$1 runnable;

    CheckoutAddressFragment$17$1$1(CheckoutAddressFragment$17$1 checkoutAddressFragment$17$1) {
        this.runnable = checkoutAddressFragment$17$1;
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
