/*
 * Handles the response to submitting a new address. On success it reloads the saved addresses and
 * runs the unavailable-products check with the checkCheckoutAddress action. On failure it logs
 * what it received, sends an analytics event naming the selected city, town and district, reloads
 * the addresses and shows the not-deliverable dialog. onFinish dismisses the loading dialog in
 * both cases.
 */
package com.weldavel.controller.checkout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.weldavel.tools.AnalyticsHelper;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$24
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$24(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        this.fragment.reloadAddresses();
        this.fragment.checkUnavailableProducts("checkCheckoutAddress", 0);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // errorResponse and throwable can each be null, so each is logged only when present.
        if (errorResponse != null) {
            timber.log.Timber.w("sendRequest method with Error Message: %s", errorResponse.toString());
        }
        if (throwable != null) {
            timber.log.Timber.w("sendRequest method post request for checkouts/addresses");
        }
        // The stored spinner indexes (cityIndex, deliveryPointCount, districtIndex) name the
        // city, town and district. Each must still be a valid position in its current list.
        AnalyticsHelper.sendEvent("teslimat yok", this.fragment.cities.get(this.fragment.cityIndex).getOptionName() + " - " + this.fragment.towns.get(this.fragment.deliveryPointCount).getOptionName(), this.fragment.districts.get(this.fragment.districtIndex).getOptionName(), null, null);
        // The addresses are reloaded on failure too, before the not-deliverable dialog is shown.
        this.fragment.reloadAddresses();
        this.fragment.showNotDeliverableDialog();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "sendRequest method loadingDialog Exception");
        }
    }
}
