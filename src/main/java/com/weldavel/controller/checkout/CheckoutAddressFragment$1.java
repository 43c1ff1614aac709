package com.weldavel.controller.checkout;

import android.view.View;

/**
 * Focus listener for the delivery-point phone field. It seeds a leading "0" when the field is
 * empty and restores the hint when focus leaves.
 */
class CheckoutAddressFragment$1
        implements View.OnFocusChangeListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$1(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The "0" is only written into an empty field, so typed digits are never overwritten
            // on refocus; the cursor goes after it, so typing follows the "0".
            if (this.fragment.pointPhoneInput.getText().toString().length() == 0) {
                this.fragment.pointPhoneInput.setText("0");
                this.fragment.pointPhoneInput.setSelection(1);
            }
        } else {
            this.fragment.pointPhoneInput.setHint("Telefon numaran\u0131z\u0131 giriniz");
        }
    }
}
