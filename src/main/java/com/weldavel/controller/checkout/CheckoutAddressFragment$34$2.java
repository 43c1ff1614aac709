/*
 * Click listener on the back of a saved-address row. It asks for confirmation with a yes/no alert
 * and passes the row's address to the dialog handler, which removes it on the positive button.
 */
package com.weldavel.controller.checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weldavel.model.ProfileInfo;

class CheckoutAddressFragment$34$2
        implements View.OnClickListener {
    final CheckoutAddressFragment$34 handler;
    final ProfileInfo address;

    CheckoutAddressFragment$34$2(CheckoutAddressFragment$34 checkoutAddressFragment$34, ProfileInfo profileInfo) {
        this.handler = checkoutAddressFragment$34;
        this.address = profileInfo;
    }

    @Override
    public void onClick(View v) {
        // One listener handles both buttons and tells them apart by the which argument.
        final DialogInterface.OnClickListener dialogClickListener = new CheckoutAddressFragment$34$2$1(this);
        new AlertDialog.Builder(this.handler.fragment.activity).setMessage("Bu adresi silmek istedi\u011finize emin misiniz?").setPositiveButton("Evet", dialogClickListener).setNegativeButton("Hay\u0131r", dialogClickListener).show();
    }
}
