/*
 * Receives the city list. It fills the city spinner, marks cities as loaded and calls
 * restoreSelection, then dismisses the loading dialog when the request ends.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$18
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$18(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void handleCategories(ArrayList<Option> cityList) {
        this.fragment.populateCitySpinner(cityList);
        // The flag is set before restoreSelection. The initial town, district, street and address
        // handlers also call restoreSelection after setting their own state, so it runs once per
        // finished load.
        this.fragment.citiesLoaded = true;
        this.fragment.restoreSelection();
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        Toast.makeText(this.fragment.activity, "\u0130l se\u00e7enekleri y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
        // The throwable may be null, so it is logged only when present; the toast shows in both
        // cases.
        if (throwable != null) {
            timber.log.Timber.d(throwable, "loadCities get request for locations/cities");
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            timber.log.Timber.d(e, "loadCities loadingDialog  Exception");
        }
    }
}
