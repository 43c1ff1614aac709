/*
 * Answers the delete confirmation dialog. The positive button dismisses it and removes the
 * captured address, the negative button only dismisses it, and other buttons do nothing. A failed
 * dismiss is logged and does not stop the removal.
 */
package com.weldavel.controller.checkout;

import android.content.DialogInterface;

class CheckoutAddressFragment$34$2$1
        implements DialogInterface.OnClickListener {
    final CheckoutAddressFragment$34$2 clickListener;

    CheckoutAddressFragment$34$2$1(CheckoutAddressFragment$34$2 checkoutAddressFragment$34$2) {
        this.clickListener = checkoutAddressFragment$34$2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    timber.log.Timber.d(ex, "loadUserAddresses method onSuccessResult event dialog BUTTON_POSITIVE Exception");
                }
                // The removal runs even if dismiss threw, because the catch above only logs.
                this.clickListener.handler.fragment.removeAddress(this.clickListener.address);
                return;
            case DialogInterface.BUTTON_NEGATIVE:
                // The return inside the try ends this case on success, and the catch returns after
                // logging, so neither path falls through to default.
                try {
                    dialog.dismiss();
                    return;
                } catch (Exception ex2) {
                    timber.log.Timber.d(ex2, "loadUserAddresses method onSuccessResult event dialog BUTTON_NEGATIVE Exception");
                    return;
                }
            default:
                return;
        }
    }
}
