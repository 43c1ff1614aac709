/*
 * Plain holder for one row's views: its container, an image, title, detail, price, quantity and
 * subtotal texts, and a remove button.
 */
package com.weldavel.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class RowViewHolder {
    View container;
    ImageView image;
    TextView titleText;
    TextView detailText;
    TextView priceText;
    TextView quantityText;
    TextView subtotalText;
    ImageButton removeButton;
}
