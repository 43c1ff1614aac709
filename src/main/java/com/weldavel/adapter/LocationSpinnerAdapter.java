package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldavel.model.Option;

import java.util.ArrayList;

/**
 * City, town, district and street spinner items; each row shows the option's name. The row layout
 * is a TextView, or holds one with the id android.R.id.text1.
 */
public class LocationSpinnerAdapter extends ArrayAdapter<Option> {
    private final int layoutResId;

    public LocationSpinnerAdapter(Context context, int layoutResId, ArrayList<Option> options) {
        super(context, layoutResId, options);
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
        text.setText(getItem(position).getOptionName());
        return row;
    }
}
