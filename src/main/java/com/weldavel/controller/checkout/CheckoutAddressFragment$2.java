/*
 * Handles the result of removing a saved address. On success the fragment reloads its addresses.
 * On failure it logs the address id with any error body and shows a toast. In both cases onFinish
 * dismisses the loading dialog.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CheckoutAddressFragment$2
        extends JsonHttpResponseHandler {
    final CheckoutAddressFragment fragment;
    /**
     * The id of the address being removed; it is used only in the failure log.
     */
    final String addressId;

    CheckoutAddressFragment$2(CheckoutAddressFragment checkoutAddressFragment, String addressId) {
        this.fragment = checkoutAddressFragment;
        this.addressId = addressId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // The list is reloaded only after a successful removal; on failure the list on screen is
        // left as it was.
        this.fragment.reloadAddresses();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // errorResponse may be null, in which case null is passed as the message argument.
        timber.log.Timber.d(throwable, "removeAddress method get request for /users/addresses with Params AddressId: %s and Message: %s", this.addressId, errorResponse != null ? errorResponse.toString() : null);
        Toast.makeText(this.fragment.activity, "Adres silme s\u0131ras\u0131nda hata olu\u015ftu!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "removeAddress method loadingDialog Exception");
        }
    }
}
