/*
 * Click listener that opens FaqActivity with the boolean extra fromRegister set to true.
 */
package com.weldavel.controller.checkout;

import android.content.Intent;
import android.view.View;

import com.weldavel.controller.other.FaqActivity;

class CheckoutAddressFragment$36
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$36(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        Intent faqIntent = new Intent(this.fragment.activity, FaqActivity.class);
        faqIntent.putExtra("fromRegister", true);
        this.fragment.startActivity(faqIntent);
    }
}
