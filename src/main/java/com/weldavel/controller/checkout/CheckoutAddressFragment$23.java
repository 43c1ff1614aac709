/*
 * Toggles the delivery point SMS permission flag on each click and sets the checked or unchecked
 * image, so the image follows pointPermitSms.
 */
package com.weldavel.controller.checkout;

import android.view.View;

import com.weldavel.R;

class CheckoutAddressFragment$23
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$23(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        // The early return stops the switch-on branch below from running in the same click.
        if (this.fragment.pointPermitSms) {
            this.fragment.pointPermitSms = false;
            this.fragment.pointSmsCheck.setImageResource(R.drawable.unchecked);
            return;
        }
        this.fragment.pointPermitSms = true;
        this.fragment.pointSmsCheck.setImageResource(R.drawable.checked);
    }
}
