/*
 * Handles the first district load for a restored town. It stores the list in initialDistricts and
 * sets districtsLoaded before calling restoreSelection, and it does not fill the spinner itself.
 * Errors are only logged with the town id, and hideLoading runs when the request ends.
 */
package com.weldavel.controller.checkout;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$26
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;
    final int townId;

    CheckoutAddressFragment$26(CheckoutAddressFragment checkoutAddressFragment, int townId) {
        this.fragment = checkoutAddressFragment;
        this.townId = townId;
    }

    @Override
    public void handleCategories(ArrayList<Option> districtList) {
        this.fragment.initialDistricts = districtList;
        // The list and the flag are both set before restoreSelection, so that call sees both.
        this.fragment.districtsLoaded = true;
        this.fragment.restoreSelection();
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        timber.log.Timber.d(throwable, "loadDistrictsAtFirst method get request for  locations/districts/ with params townId: %s Exception", String.valueOf(this.townId));
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.fragment.hideLoading();
    }
}
