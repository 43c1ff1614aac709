/*
 * Answers the dialog that offers to turn on location. The positive button dismisses it and opens
 * the system location settings screen, the negative button only dismisses it, and any other button
 * does nothing.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class CheckoutAddressFragment$15
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$15(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                // startActivity is called on the fragment, so the fragment must still be attached
                // to its activity when the button is pressed.
                this.fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
