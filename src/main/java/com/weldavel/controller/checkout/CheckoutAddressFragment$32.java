/*
 * Receives the cart lines, recomputes the activity's cart total as the sum of quantity times sold
 * price, and shows the formatted total with a TL suffix. The loading dialog is hidden on success,
 * on error and on finish.
 */
package com.weldavel.controller.checkout;

import android.util.LongSparseArray;

import com.weldavel.model.CartLine;
import com.weldavel.response.CartResponseHandler;
import com.weldavel.tools.WeldavelUtils;

class CheckoutAddressFragment$32
        extends CartResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$32(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void handleCart(LongSparseArray<CartLine> cartItems) {
        // The total is reset first so a repeated load does not add to the previous total. For
        // example, lines of 2 × 10 and 1 × 5 give 25.
        this.fragment.activity.cartTotal = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            CartLine cartLine = cartItems.valueAt(i);
            this.fragment.activity.cartTotal = this.fragment.activity.cartTotal + (cartLine.getQuantity() * cartLine.getProduct().getSoldPrice());
        }
        // The same formatted string is stored on the activity and shown in the total price view.
        this.fragment.activity.totalPrice = WeldavelUtils.formatPrice(this.fragment.activity.cartTotal) + " TL";
        this.fragment.totalPriceView.setText(WeldavelUtils.formatPrice(this.fragment.activity.cartTotal) + " TL");
        this.fragment.activity.loadingDialog.hide();
    }

    @Override
    public void handleError(String message) {
        this.fragment.activity.loadingDialog.hide();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.fragment.activity.loadingDialog.hide();
    }
}
