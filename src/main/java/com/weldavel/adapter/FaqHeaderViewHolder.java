/*
 * Holds the text view of a recycled FAQ section header, stored as that header view's tag.
 */
package com.weldavel.adapter;

import android.widget.TextView;

class FaqHeaderViewHolder {
    final FaqListAdapter adapter;
    TextView headerText;

    FaqHeaderViewHolder(FaqListAdapter adapter) {
        this.adapter = adapter;
    }
}
