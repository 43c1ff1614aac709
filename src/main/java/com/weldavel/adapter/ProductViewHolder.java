/*
 * Caches the count, title and image views of one product row, looked up once by id when the holder
 * is built, so binding only sets their content.
 */
package com.weldavel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.R;

public class ProductViewHolder extends RecyclerView.ViewHolder {
    public TextView countText;
    public TextView titleText;
    public ImageView imageView;
    public View itemView;

    public ProductViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        // Both row layouts used by ProductListAdapter must supply these ids; a missing one leaves
        // its field null.
        countText = (TextView) itemView.findViewById(R.id.tdlist_item_count_text);
        titleText = (TextView) itemView.findViewById(R.id.tdlist_item_title_text);
        imageView = (ImageView) itemView.findViewById(R.id.tdlist_item_image);
    }

}
