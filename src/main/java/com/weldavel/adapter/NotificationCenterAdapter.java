/*
 * Shows notification pairs in a RecyclerView, one card each: the pair's first string goes into the
 * date text and its second string into the detail text. Every view type inflates the same card
 * layout, so binding can cast each holder to NotificationViewHolder.
 */
package com.weldavel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldavel.R;
import com.weldavel.model.NamePair;

import java.util.ArrayList;

/**
 * Notification Center Items' Adapter
 */
public class NotificationCenterAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied, so the count and binding read the caller's list directly.
     */
    private ArrayList<NamePair> items;

    public NotificationCenterAdapter(ArrayList<NamePair> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createNotificationHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((NotificationViewHolder) holder, position);
    }

    /**
     * viewType is ignored, so every row uses card_notification_center.
     */
    public NotificationViewHolder createNotificationHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_notification_center, parent, false);
        return new NotificationViewHolder(v);
    }

    public void bindViewHolder(NotificationViewHolder holder, int position) {

        holder.dateText.setText(items.get(position).getFirst());
        holder.detailText.setText(items.get(position).getSecond());
    }

    /**
     * Get items count
     *
     * @return items size
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
