/*
 * Receives the districts for a chosen town and fills the district spinner. On error it shows a
 * toast and logs the town id with the message. onFinish dismisses the loading dialog after success
 * or failure.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$20
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;
    /**
     * The town id the request was made for; it appears only in the error log.
     */
    final int townId;

    CheckoutAddressFragment$20(CheckoutAddressFragment checkoutAddressFragment, int townId) {
        this.fragment = checkoutAddressFragment;
        this.townId = townId;
    }

    @Override
    public void handleCategories(ArrayList<Option> districtList) {
        // This handler serves the user-driven path. The first-load district handler instead stores
        // its list in initialDistricts and calls restoreSelection.
        this.fragment.populateDistrictSpinner(districtList);
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        Toast.makeText(this.fragment.activity, "Mahalle se\u00e7enekleri y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
        timber.log.Timber.d(throwable, "loadDistricts get request for locations/districts/ with Params  townId: %s  Exception with message: %s", String.valueOf(this.townId), message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "loadDistricts loadingDialog Exception");
        }
    }
}
