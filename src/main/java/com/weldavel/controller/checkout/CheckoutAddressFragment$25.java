/*
 * Runnable that clears the fragment's initialized flag, ending the restore phase so the spinner
 * listeners react to selections again.
 */
package com.weldavel.controller.checkout;

class CheckoutAddressFragment$25
        implements Runnable {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$25(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void run() {
        this.fragment.initialized = false;
    }
}
