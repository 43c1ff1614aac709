/*
 * Receives the streets for a chosen district and fills the street spinner. On error it shows a
 * toast and logs the district id and message. onFinish dismisses the loading dialog whatever the
 * outcome.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$21
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;
    /**
     * The district id the request was made for; it appears only in the error log.
     */
    final int districtId;

    CheckoutAddressFragment$21(CheckoutAddressFragment checkoutAddressFragment, int districtId) {
        this.fragment = checkoutAddressFragment;
        this.districtId = districtId;
    }

    @Override
    public void handleCategories(ArrayList<Option> streetList) {
        // The spinner is filled directly; the first-load street handler instead stores
        // initialStreets and calls restoreSelection.
        this.fragment.populateStreetSpinner(streetList);
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        Toast.makeText(this.fragment.activity, "Sokak se\u00e7enekleri y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
        timber.log.Timber.d(throwable, "loadStreets method get Request for locations/streets/ with params districtId: %s and message: %s", String.valueOf(this.districtId), message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The null and isShowing checks plus the catch keep a failed dismiss from escaping
        // onFinish.
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "loadStreets method onFinish event loadingDialog Exception");
        }
    }
}
