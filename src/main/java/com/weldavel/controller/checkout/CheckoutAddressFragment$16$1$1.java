/*
 * Runnable that clears the fragment's initialized flag when it runs from the street spinner's
 * queue, ending the restore phase in which spinner listeners ignore selections.
 */
package com.weldavel.controller.checkout;

class CheckoutAddressFragment$16$1$1
        implements Runnable {
    final CheckoutAddressFragment$16$1 responseHandler;

    CheckoutAddressFragment$16$1$1(CheckoutAddressFragment$16$1 checkoutAddressFragment$16$1) {
        this.responseHandler = checkoutAddressFragment$16$1;
    }

    @Override
    public void run() {
        this.responseHandler.locationListener.fragment.initialized = false;
    }
}
