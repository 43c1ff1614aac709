/*
 * Caches a search row's image and name views for recycled rows.
 */
package com.weldavel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SearchViewHolder {
	ImageView image;
	TextView name;
}
