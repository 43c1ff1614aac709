/*
 * Looks up a notification card's date and detail text views once per holder and paints the card
 * white. The fields are package-private so that NotificationCenterAdapter can set their text.
 */
package com.weldavel.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldavel.R;

/**
 * Notification Center holder
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    CardView card;
    TextView dateText;
    TextView detailText;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        // Set Holder Views
        this.card = (CardView) this.itemView.findViewById(R.id.card_view_notification);
        // Runs for every new holder and overrides whatever background the layout gives the card.
        this.card.setCardBackgroundColor(Color.parseColor("#ffffff"));
        dateText = (TextView) this.itemView.findViewById(R.id.notification_center_date);
        detailText = (TextView) this.itemView.findViewById(R.id.notification_center_detail);
    }
}
