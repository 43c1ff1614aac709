/*
 * Handles the service area check for an address. A non-null serviceAreaId in the response is
 * stored on the activity, the delivery point choice is cleared and the delivery step is shown. A
 * missing, null or empty id shows the not-deliverable dialog and dismisses the loading dialog. On
 * failure only the loading dialog is dismissed.
 */
package com.weldavel.controller.checkout;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$3
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$3(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The value starts empty, so an absent or JSON-null serviceAreaId falls into the
        // not-deliverable branch.
        String result = "";
        super.onSuccess(statusCode, headers, response);
        // isNull is true both for a missing key and for JSON null. Reading the value only when it
        // is not null matters because optString turns JSON null into the text "null", which would
        // pass the length check.
        if (!response.isNull("serviceAreaId")) {
            result = response.optString("serviceAreaId");
        }
        if (result == null || result.length() <= 0) {
            this.fragment.showNotDeliverableDialog();
            try {
                if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                    this.fragment.activity.loadingDialog.dismiss();
                }
            } catch (Exception e) {
                timber.log.Timber.d(e, "checkCheckoutAddress method onSuccess Event  activity.loadingDialog Exception");
            }
        } else {
            this.fragment.activity.serviceAreaId = result;
            this.fragment.activity.deliveryPointSelected = false;
            this.fragment.activity.showDeliveryStep();
        }
    }

    /**
     * A failure shows no message to the user; only the loading dialog is closed.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "checkCheckoutAddress method  onFailure Event activity.loadingDialog Exception");
        }
    }
}
