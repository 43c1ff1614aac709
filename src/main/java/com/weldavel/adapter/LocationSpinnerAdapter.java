package com.weldavel.adapter;

import android.content.Context;

import com.weldavel.model.Option;

import java.util.ArrayList;

/**
 * City, town, district and street spinner items; each row shows the option's name.
 */
public class LocationSpinnerAdapter extends LabelSpinnerAdapter<Option> {

    public LocationSpinnerAdapter(Context context, int layoutResId, ArrayList<Option> options) {
        super(context, layoutResId, options);
    }

    @Override
    CharSequence label(Option option) {
        // Every entry must be non-null, because its name is read when its row is bound.
        return option.getOptionName();
    }
}
