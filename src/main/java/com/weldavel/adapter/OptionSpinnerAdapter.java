package com.weldavel.adapter;

import android.content.Context;

import com.weldavel.model.KeyValue;

import java.util.ArrayList;

/**
 * Spinner of fixed choices: each row shows an entry's key (its label), while its value is what is
 * stored, e.g. "Erkek" and "M".
 */
public class OptionSpinnerAdapter extends LabelSpinnerAdapter<KeyValue> {

    public OptionSpinnerAdapter(Context context, int layoutResId, ArrayList<KeyValue> entries) {
        super(context, layoutResId, entries);
    }

    /**
     * Position of the entry whose value equals the given one, or -1 when there is none.
     */
    public int findPosition(Object value) {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            // Values are compared through toString, so a number 5 matches a stored "5". When
            // values repeat, the first match wins. An entry with a null value never matches.
            if (value.toString().equals(getItem(i).getValue())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    CharSequence label(KeyValue entry) {
        return entry.getKey();
    }
}
