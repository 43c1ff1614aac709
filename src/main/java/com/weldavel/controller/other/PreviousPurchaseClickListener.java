/*
 * Opens the detail screen for a tapped row of the previous-orders list, passing the order at that
 * position and a page label.
 */
package com.weldavel.controller.other;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.weldavel.controller.product.PurchaseDetailActivity;

class PreviousPurchaseClickListener implements AdapterView.OnItemClickListener {
    final PreviousPurchasesFragment fragment;

    PreviousPurchaseClickListener(PreviousPurchasesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detailIntent = new Intent(fragment.getActivity(), PurchaseDetailActivity.class);
        // Positions match fragment.purchases because the list adapter is built from that same
        // list, which is set only when it is non-empty.
        detailIntent.putExtra("purchase", fragment.purchases.get(position));
        detailIntent.putExtra("page", "Önceki Siparişlerim");
        fragment.activity.startActivityForResult(detailIntent, 666);
    }
}
