package com.weldavel.views;

import org.json.JSONObject;

/**
 * Told by CreditCardForm when its card payment request succeeded.
 */
public interface CreditCardRequestListener {

    /**
     * response is the parsed reply of the successful request; this interface has no callback for
     * failure.
     */
    void onNewCreditCardPaymentCompleted(JSONObject response);
}
