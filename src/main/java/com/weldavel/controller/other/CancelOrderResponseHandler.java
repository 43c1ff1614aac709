/*
 * Receives the result of the order-cancel DELETE request sent by OrderOnRoadFragment. On success
 * it tells the user, reports a refund for the fragment's purchase to analytics and sends the
 * activity home. On failure it logs what it received and shows an error toast. In either case the
 * HTTP library then calls onFinish, which closes the fragment's loading dialog.
 */
package com.weldavel.controller.other;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.tools.AnalyticsHelper;

import org.apache.http.Header;
import org.json.JSONObject;

import util.log.Logger;

class CancelOrderResponseHandler extends JsonHttpResponseHandler {
    final OrderOnRoadFragment orderFragment;
    /**
     * Kept so that a failure can be logged with the order id that was sent.
     */
    final String externalOrderId;

    CancelOrderResponseHandler(OrderOnRoadFragment orderFragment, String externalOrderId) {
        this.orderFragment = orderFragment;
        this.externalOrderId = externalOrderId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        Toast.makeText(orderFragment.activity, "Siparişiniz başarıyla iptal edilmiştir.", Toast.LENGTH_SHORT).show();
        AnalyticsHelper.sendRefund(orderFragment.purchase);
        orderFragment.activity.openHome();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // The throwable and the error body are each logged only when present, but the toast
        // appears on every failure.
        if (throwable != null) {
            Logger.logError(throwable, "sentCancelRequest method delete request for purchases/ with param externalOrderId: %s", externalOrderId);
        }
        if (errorResponse != null) {
            Logger.logMessage("sentCancelRequest method Exception with error message: %s", errorResponse.toString());
        }
        Toast.makeText(orderFragment.activity, "Sipariş iptal etme işlemi sırasında hata oluştu!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            // Reads the fragment's current dialog field, which sendCancelRequest replaced just
            // before sending the request.
            if (orderFragment.loadingDialog != null && orderFragment.loadingDialog.isShowing()) {
                orderFragment.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError(e, "sentCancelRequest method loadingDialog Exception");
        }
    }
}
