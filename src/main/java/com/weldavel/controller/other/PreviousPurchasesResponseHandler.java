/*
 * Applies the old-purchases response to PreviousPurchasesFragment by writing its package-private
 * fields directly. A non-empty list becomes the data of a new adapter on the list view. An empty
 * or null list shows the blank layout instead. An error logs its body and shows a toast.
 */
package com.weldavel.controller.other;

import android.view.View;
import android.widget.Toast;

import com.weldavel.R;
import com.weldavel.adapter.PurchaseHistoryAdapter;
import com.weldavel.model.Order;
import com.weldavel.response.PurchaseResponseHandler;

import java.util.ArrayList;

import util.log.Logger;

class PreviousPurchasesResponseHandler extends PurchaseResponseHandler {
    final PreviousPurchasesFragment fragment;

    PreviousPurchasesResponseHandler(PreviousPurchasesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handlePurchases(ArrayList<Order> purchases) {
        // In the empty case fragment.purchases is left as it was and no adapter is set.
        if (fragment.isEmptyList(purchases)) {
            fragment.purchaseLayout.setVisibility(View.GONE);
            fragment.blankLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.purchases = purchases;
            fragment.adapter = new PurchaseHistoryAdapter(fragment.getActivity(), R.layout.row_previous_purchases, purchases);
            fragment.purchaseList.setAdapter(fragment.adapter);
        }
    }

    @Override
    public void handleError(String errorResponse, Throwable throwable) {
        // The throwable is not logged; only a non-null error body is.
        if (errorResponse != null) {
            Logger.logMessage("fillPurchases method get request for /purchases/old/ with error message: %s ", errorResponse);
        }
        Toast.makeText(fragment.activity, "Önceki siparişler yüklenemedi!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        try {
            if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                fragment.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logError(e, "fillPurchases method loadingDialog exception");
        }
    }
}
