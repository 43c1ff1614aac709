/*
 * Handles the result of choosing a delivery point. On success the chosen point's id becomes the
 * activity's service area id and the delivery step is shown, without reading the response body. On
 * failure it logs what is present, shows a toast and dismisses the loading dialog.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$38
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;
    /**
     * The chosen delivery point's id; it is used as the service area id on success and in the
     * failure log.
     */
    final String selectedId;

    CheckoutAddressFragment$38(CheckoutAddressFragment checkoutAddressFragment, String selectedId) {
        this.fragment = checkoutAddressFragment;
        this.selectedId = selectedId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The id comes from the request, not the response, so any successful response body leads
        // to the same result.
        this.fragment.activity.serviceAreaId = this.selectedId;
        this.fragment.activity.showDeliveryStep();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // errorResponse and throwable may each be null and are logged only when present; the toast
        // and the dismiss run in either case.
        if (errorResponse != null) {
            timber.log.Timber.w("selectDeliveryPoint method failureMessage: ", errorResponse.toString());
        }
        if (throwable != null) {
            timber.log.Timber.d(throwable, "selectDeliveryPoint method put Request for checkouts/delivery-points/ with params %s", this.selectedId);
        }
        Toast.makeText(this.fragment.activity, "Teslimat noktas\u0131 se\u00e7iminde hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "selectDeliveryPoint loadingDialog Exception");
        }
    }
}
