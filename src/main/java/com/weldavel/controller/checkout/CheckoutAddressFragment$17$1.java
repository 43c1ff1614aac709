/*
 * Builds and shows a one-button alert on the activity saying that the device's location service
 * could not find the position. The location timer task runs it on the UI thread.
 */
package com.weldavel.controller.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CheckoutAddressFragment$17$1
        implements Runnable {
    final CheckoutAddressFragment$17 timerTask;

    CheckoutAddressFragment$17$1(CheckoutAddressFragment$17 checkoutAddressFragment$17) {
        this.timerTask = checkoutAddressFragment$17;
    }

    @Override
    public void run() {
        // A single listener instance serves the only button set on this builder.
        DialogInterface.OnClickListener dialogClickListener = new CheckoutAddressFragment$17$1$1(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.timerTask.fragment.activity);
        builder.setTitle("Konumunuz Bulunamad\u0131");
        builder.setMessage("Cihaz\u0131n\u0131z\u0131n konum bulma servisi, bulundu\u011funuz konumu tespit edemedi.");
        builder.setPositiveButton("Tamam", dialogClickListener);
        builder.show();
    }
}
