package com.weldavel.views;

import org.json.JSONObject;

/**
 * Told by CreditCardForm when its card payment request succeeded.
 */
public interface CreditCardRequestListener {

    void onNewCreditCardPaymentCompleted(JSONObject response);

    /**
     * The name CreditCardForm calls; it reaches onNewCreditCardPaymentCompleted.
     */
    default void onCompleted(JSONObject response) {
        onNewCreditCardPaymentCompleted(response);
    }
}
