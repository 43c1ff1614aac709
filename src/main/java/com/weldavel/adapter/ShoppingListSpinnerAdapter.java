package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldavel.model.Collection;

import java.util.ArrayList;

/**
 * Shopping-list picker items; each row shows the list's name, which Collection keeps in its id
 * (see ListResponseHandler). The row layout is a TextView, or holds one with the id
 * android.R.id.text1.
 */
public class ShoppingListSpinnerAdapter extends ArrayAdapter<Collection> {
    private final int layoutResId;

    public ShoppingListSpinnerAdapter(Context context, int layoutResId, ArrayList<Collection> lists) {
        super(context, layoutResId, lists);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
        text.setText(getItem(position).getId());
        return row;
    }
}
