/*
 * Receives the outcome of the current-purchases request on behalf of the fragment. On success the
 * returned orders replace the fragment's list, and a new adapter built over that same list is
 * attached to the list view, so the row-click listener indexes the rows it shows. On error the
 * cause is logged and a short toast is shown. onFinish then dismisses the fragment's loading
 * dialog.
 */
package com.weldavel.controller.profile;

import android.widget.Toast;

import com.weldavel.R;
import com.weldavel.adapter.PurchaseHistoryAdapter;
import com.weldavel.model.Order;
import com.weldavel.response.PurchaseResponseHandler;
import util.log.Logger;

import java.util.ArrayList;

class CurrentOrdersFragment$2 extends PurchaseResponseHandler {
	final CurrentOrdersFragment fragment;
	
	CurrentOrdersFragment$2(final CurrentOrdersFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handlePurchases(final ArrayList<Order> orders) {
		fragment.orders = orders;
		fragment.adapter = new PurchaseHistoryAdapter(fragment.getActivity(), R.layout.row_previous_purchases,
				orders);
		fragment.ordersList.setAdapter(fragment.adapter);
	}
	
	@Override
	public void handleError(final String errorMessage, final Throwable exception) {
		if (exception != null) {
			Logger.error(exception, "getCurrentPurchases method get request for purchases/current");
		}
		if (errorMessage != null) {
			Logger.warn("getCurrentPurchases method get request for purchases/current with error message %s",
					errorMessage);
		}
		Toast.makeText(fragment.getActivity(), "Güncel siparişler yüklenemedi!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		
		// Any exception from checking or dismissing the dialog is caught and logged so it cannot
		// escape the response callback.
		try {
			if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
				fragment.loadingDialog.dismiss();
			}
		} catch (final Exception exception) {
			Logger.error(exception, "getCurrentPurchases method Weldavel Client");
		}
	}
}
