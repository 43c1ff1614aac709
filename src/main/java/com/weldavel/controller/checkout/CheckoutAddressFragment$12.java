/*
 * Places the activity's shared tooltip just above the delivery point phone tip button, fills it
 * with the phone-number tip text and shows the tooltip's close button.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.view.ViewGroup;

class CheckoutAddressFragment$12
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$12(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        int[] pos = new int[2];
        this.fragment.pointPhoneTipButton.getLocationInWindow(pos);
        // 25dp converted to pixels. For example, at density 2.0 this is 50px, so a button at
        // window y 600 gives a top margin of 550.
        int height = (int) (25 * this.fragment.getActivity().getResources().getDisplayMetrics().density);
        // The cast requires the tooltip's layout params to be margin params; the changed margin
        // only takes effect once the params are set back below.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.fragment.activity.tooltipLayout.getLayoutParams();
        params.topMargin = pos[1] - height;
        this.fragment.activity.tipContent.setText("Sipari\u015finizi en iyi \u015fekilde teslim edebilmemiz i\u00e7in bir defaya mahsus telefon numaran\u0131z\u0131 giriniz.");
        this.fragment.activity.tooltipLayout.setLayoutParams(params);
        this.fragment.activity.tooltipCloseButton.setVisibility(View.VISIBLE);
    }
}
