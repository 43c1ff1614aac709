package com.weldavel.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches ShoppingListAdapter row subviews, set once per inflated row.
 */
class ShoppingListViewHolder {
	/**
	 * All fields start as null and are filled by the code that inflates the row.
	 */
	TextView nameText;
	View container;
	LinearLayout productsLayout;
	TextView totalPriceText;
	View addAllButton;
}
