/*
 * Holds an inflated loading row; it binds no data and keeps no views.
 */
package com.weldavel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
