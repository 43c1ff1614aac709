/*
 * Focus listener for the address phone field. On focus it writes a leading 0 into an empty field,
 * and on focus loss it sets the hint asking for the phone number.
 */
package com.weldavel.controller.checkout;

import android.view.View;

class CheckoutAddressFragment$5
        implements View.OnFocusChangeListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$5(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The "0" is only written when the field is empty; the cursor goes after it.
            if (this.fragment.phoneInput.getText().toString().length() == 0) {
                this.fragment.phoneInput.setText("0");
                this.fragment.phoneInput.setSelection(1);
            }
        } else {
            // A hint only shows while the field is empty, so a field still holding just the 0 does
            // not display it.
            this.fragment.phoneInput.setHint("Telefon numaran\u0131z\u0131 giriniz");
        }
    }
}
