/*
 * Base adapter for spinners whose rows each show one text label; subclasses supply only
 * label(entry), and the closed spinner and its drop-down list both bind rows through bindRow, so
 * they look the same.
 */
package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner items that show one label of each entry. The row layout is a TextView, or holds one with
 * the id android.R.id.text1.
 */
abstract class LabelSpinnerAdapter<T> extends ArrayAdapter<T> {
    private final int layoutResId;

    LabelSpinnerAdapter(Context context, int layoutResId, ArrayList<T> entries) {
        super(context, layoutResId, entries);
        this.layoutResId = layoutResId;
    }

    abstract CharSequence label(T entry);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept and only its text replaced; a new row is inflated from the
        // constructor's layout without being attached, because the spinner attaches it.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
        text.setText(label(getItem(position)));
        return row;
    }
}
