package com.weldavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldavel.model.KeyValue;

import java.util.ArrayList;

/**
 * Spinner of fixed choices: each row shows an entry's key (its label), while its value is what is
 * stored, e.g. "Erkek" and "M". The row layout is a TextView, or holds one with the id
 * android.R.id.text1.
 */
public class OptionSpinnerAdapter extends ArrayAdapter<KeyValue> {
    private final int layoutResId;

    public OptionSpinnerAdapter(Context context, int layoutResId, ArrayList<KeyValue> entries) {
        super(context, layoutResId, entries);
        this.layoutResId = layoutResId;
    }

    /**
     * Position of the entry whose value equals the given one, or -1 when there is none.
     */
    public int findPosition(Object value) {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            if (value.toString().equals(getItem(i).getValue())) {
                return i;
            }
        }
        return -1;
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
        text.setText(getItem(position).getKey());
        return row;
    }
}
