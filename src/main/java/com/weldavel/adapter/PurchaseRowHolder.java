package com.weldavel.adapter;

import android.widget.TextView;

/**
 * View Holder of items in the purchase history list
 */
class PurchaseRowHolder {
    TextView orderNumberText, orderDayText, orderDateText, deliveryDayText, deliveryDateText;
    /**
     * Keeps a reference to the adapter that owns this row.
     */
    final PurchaseHistoryAdapter adapter;

    /**
     * Constructor
     *
     * @param adapter PurchaseHistoryAdapter where the items reside
     */
    PurchaseRowHolder(PurchaseHistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
