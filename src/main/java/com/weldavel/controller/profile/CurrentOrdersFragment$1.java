/*
 * Handles a tap on a row of the current-orders list by storing the tapped order on the host
 * activity as its selected order. The order's shipping status then picks the next step: status 1
 * and 2 go to the activity's own handlers, and any other status opens the purchase detail screen.
 */
package com.weldavel.controller.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.weldavel.controller.product.PurchaseDetailActivity;

class CurrentOrdersFragment$1 implements AdapterView.OnItemClickListener {
	final CurrentOrdersFragment fragment;
	
	CurrentOrdersFragment$1(final CurrentOrdersFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		fragment.activity.selectedOrder = fragment.orders.get(position);
		
		if (fragment.orders.get(position).getStatusForShipping() == 1) {
			fragment.activity.handleFirstShippingStatus();
		} else if (fragment.orders.get(position).getStatusForShipping() == 2) {
			fragment.activity.handleSecondShippingStatus();
		} else {
			final Intent intent = new Intent(fragment.getActivity(), PurchaseDetailActivity.class);
			// The order travels as an intent extra, so its type must be one that putExtra accepts,
			// Serializable or Parcelable.
			intent.putExtra("purchase", fragment.orders.get(position));
			intent.putExtra("page", "Güncel Siparişlerim");
			fragment.getActivity().startActivity(intent);
		}
	}
}
