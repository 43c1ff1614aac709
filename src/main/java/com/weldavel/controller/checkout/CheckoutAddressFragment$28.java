/*
 * Handles the first street load for a restored district. It stores the list in initialStreets and
 * sets streetsLoaded before calling restoreSelection, and it does not fill the spinner itself.
 * Errors are only logged with the district id and message, and hideLoading runs when the request
 * ends.
 */
package com.weldavel.controller.checkout;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$28
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;
    final int districtId;

    CheckoutAddressFragment$28(CheckoutAddressFragment checkoutAddressFragment, int districtId) {
        this.fragment = checkoutAddressFragment;
        this.districtId = districtId;
    }

    @Override
    public void handleCategories(ArrayList<Option> streetList) {
        this.fragment.initialStreets = streetList;
        // The list and the flag are set before restoreSelection, which the other initial loads
        // also call when they finish.
        this.fragment.streetsLoaded = true;
        this.fragment.restoreSelection();
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        timber.log.Timber.d(throwable, "loadStreetsAtFirst method get Request with Param districtId : %s and  Message: %s", String.valueOf(this.districtId), message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.fragment.hideLoading();
    }
}
