/*
 * Handles the first town load for a restored city. It stores the list in initialTowns and sets
 * townsLoaded before calling restoreSelection, and it does not fill the spinner itself. Errors are
 * only logged with the city id and message, and hideLoading runs when the request ends.
 */
package com.weldavel.controller.checkout;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$27
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;
    final int cityId;

    CheckoutAddressFragment$27(CheckoutAddressFragment checkoutAddressFragment, int cityId) {
        this.fragment = checkoutAddressFragment;
        this.cityId = cityId;
    }

    @Override
    public void handleCategories(ArrayList<Option> townList) {
        this.fragment.initialTowns = townList;
        // The flag follows the list, and both precede restoreSelection, which the other initial
        // loads also call when they finish.
        this.fragment.townsLoaded = true;
        this.fragment.restoreSelection();
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        timber.log.Timber.d(throwable, "loadTownsAtFirst method  get request for locations/towns/ with params cityId: %s and Error Message: %s", String.valueOf(this.cityId), message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        this.fragment.hideLoading();
    }
}
