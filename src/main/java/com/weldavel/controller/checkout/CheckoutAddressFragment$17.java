/*
 * Timer task that ends a location attempt: it dismisses the loading dialog, stops location updates
 * and then has the failure alert shown.
 */
package com.weldavel.controller.checkout;

import java.util.TimerTask;

class CheckoutAddressFragment$17
        extends TimerTask {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$17(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void run() {
        // TimerTask.run executes on the timer's own thread, so the alert is passed to
        // runOnUiThread. The dismiss here runs on the timer thread, and any exception from it is
        // only logged.
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "timerTimeout loadingDialog Exception");
        }
        this.fragment.stopLocationUpdates();
        this.fragment.activity.runOnUiThread(new CheckoutAddressFragment$17$1(this));
    }
}
