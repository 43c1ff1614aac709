/*
 * Caches a category row's header, see-all link and product strip.
 */
package com.weldavel.adapter;

import android.widget.TextView;

import com.weldavel.views.HorizontalLayout;

class MainCategoryViewHolder {

    TextView header;
    TextView seeAll;
    HorizontalLayout list;

}
