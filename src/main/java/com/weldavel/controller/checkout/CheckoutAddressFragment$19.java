/*
 * Receives the towns for a chosen city and fills the town spinner. On error it shows a short
 * toast, and when the request finishes it dismisses the activity's loading dialog.
 */
package com.weldavel.controller.checkout;

import android.widget.Toast;

import com.weldavel.model.Option;
import com.weldavel.response.CategoriesResponseHandler;

import java.util.ArrayList;

class CheckoutAddressFragment$19
        extends CategoriesResponseHandler {
    final CheckoutAddressFragment fragment;

    CheckoutAddressFragment$19(CheckoutAddressFragment checkoutAddressFragment) {
        this.fragment = checkoutAddressFragment;
    }

    @Override
    public void handleCategories(ArrayList<Option> townList) {
        // Unlike the initial town handler, this one sets no loaded flag and does not call
        // restoreSelection.
        this.fragment.populateTownSpinner(townList);
    }

    @Override
    public void handleError(String message, Throwable throwable) {
        Toast.makeText(this.fragment.activity, "\u0130l\u00e7e se\u00e7enekleri y\u00fcklenemedi!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The checks and the empty catch keep a failed dismiss from propagating out of onFinish.
        try {
            if (this.fragment.activity.loadingDialog != null && this.fragment.activity.loadingDialog.isShowing()) {
                this.fragment.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
