/*
 * Toggles the address SMS permission flag on each click and sets the checked or unchecked image,
 * so addressSmsCheck follows addressPermitSms.
 */
package com.weldavel.controller.checkout;

import android.view.View;

import com.weldavel.R;

class CheckoutAddressFragment$6
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$6(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        // Returning after this branch stops the switch-on branch below from running in the same
        // click.
        if (this.fragment.addressPermitSms) {
            this.fragment.addressPermitSms = false;
            this.fragment.addressSmsCheck.setImageResource(R.drawable.unchecked);
            return;
        }
        this.fragment.addressPermitSms = true;
        this.fragment.addressSmsCheck.setImageResource(R.drawable.checked);
    }
}
