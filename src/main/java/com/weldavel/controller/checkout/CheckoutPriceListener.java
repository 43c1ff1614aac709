/*
 * Callbacks a checkout step implements to redraw its discount, promotion or plain prices.
 */
package com.weldavel.controller.checkout;

public interface CheckoutPriceListener {

    public void updateDiscountPrice();
    public void updatePromotionPrice();
    public void resetPrices();

}
