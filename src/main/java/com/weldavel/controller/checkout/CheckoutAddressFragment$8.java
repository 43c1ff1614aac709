/*
 * Places the shared tooltip above the address tip button, fills it with the delivery region text
 * and shows its close button.
 */
package com.weldavel.controller.checkout;

import android.view.View;
import android.view.ViewGroup;

class CheckoutAddressFragment$8
        implements View.OnClickListener {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$8(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onClick(View v) {
        int[] pos = new int[2];
        this.fragment.addressTipButton.getLocationInWindow(pos);
        // 25dp in pixels. At density 1.5 the int cast truncates 37.5 to 37, so a button at window
        // y 300 gives a top margin of 263.
        int height = (int) (25 * this.fragment.getActivity().getResources().getDisplayMetrics().density);
        // The margin is changed on the existing params object and takes effect only when the
        // object is passed back to setLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.fragment.activity.tooltipLayout.getLayoutParams();
        params.topMargin = pos[1] - height;
        this.fragment.activity.tipContent.setText("Teslimat b\u00f6lgelerimiz h\u0131zla geni\u015fliyor! \u015eimdilik sadece \u0130stanbul, Ankara, Bursa ve Kocaeli illerine teslimat yapabiliyoruz.");
        this.fragment.activity.tooltipLayout.setLayoutParams(params);
        this.fragment.activity.tooltipCloseButton.setVisibility(View.VISIBLE);
    }
}
