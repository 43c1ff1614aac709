/*
 * Handles the result of choosing a saved address for checkout. On success it stores the result
 * field as the activity's service area id and shows the delivery step, logging a warning if the
 * result is blank. On failure it logs the error, dismisses the loading dialog and shows the
 * not-deliverable dialog.
 */
package com.weldavel.controller.checkout;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$35
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$35(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // A missing result becomes an empty string. For example, a response of {} stores "" as
        // serviceAreaId and still moves on.
        String result = response.optString("result", "");
        if (result == null || result.length() == 0) {
            timber.log.Timber.w("selectAddress method onSuccess Action address select result is blank");
        }
        // A blank result is only logged, not rejected, so the delivery step opens either way.
        this.fragment.activity.serviceAreaId = result;
        this.fragment.activity.showDeliveryStep();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        timber.log.Timber.d(throwable, "selectAddress method put request for checkouts/addresses with message: %s", errorResponse != null ? errorResponse.toString() : null);
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "selectAddress method loadingDialog Exception");
        }
        this.fragment.showNotDeliverableDialog();
    }
}
