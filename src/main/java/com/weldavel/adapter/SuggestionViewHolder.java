/*
 * Holds a suggestion row sized to the card size that ProductAdapter recorded when binding position
 * 0. Until then, both values are 0.
 */
package com.weldavel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SuggestionViewHolder extends RecyclerView.ViewHolder {

    public View itemView;

    public SuggestionViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        itemView.getLayoutParams().width = ProductAdapter.itemWidth;
        itemView.getLayoutParams().height = ProductAdapter.itemHeight;
    }
}
