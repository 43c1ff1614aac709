/*
 * Places the shared tooltip above the address phone tip button, fills it with the phone-number tip
 * text and shows its close button.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.view.ViewGroup;

class CheckoutAddressFragment$7
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$7(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        int[] pos = new int[2];
        this.fragment.phoneTipButton.getLocationInWindow(pos);
        // 26dp in pixels, one more than the other tip buttons use. At density 2.0 this is 52px, so
        // a button at window y 400 gives a top margin of 348.
        int height = (int) (26 * this.fragment.getActivity().getResources().getDisplayMetrics().density);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.fragment.activity.tooltipLayout.getLayoutParams();
        this.fragment.activity.tipContent.setText("Sipari\u015finizi en iyi \u015fekilde teslim edebilmemiz i\u00e7in bir defaya mahsus telefon numaran\u0131z\u0131 giriniz.");
        params.topMargin = pos[1] - height;
        this.fragment.activity.tooltipLayout.setLayoutParams(params);
        this.fragment.activity.tooltipCloseButton.setVisibility(View.VISIBLE);
    }
}
