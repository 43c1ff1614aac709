/*
 * Holds one basket row's child views, kept in the row's tag for rebinding.
 */
package com.weldavel.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class BasketViewHolder {
	View detailLayout;
	ImageView image;
	TextView name, brand;
	TextView count;
	TextView oldPrice, price;
	ImageButton deleteButton;
}
