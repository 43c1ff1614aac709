package com.weldavel.adapter;

import android.content.Context;

import com.weldavel.model.Collection;

import java.util.ArrayList;

/**
 * Shopping-list picker items; each row shows the list's name
 * (see ListResponseHandler).
 */
public class ShoppingListSpinnerAdapter extends LabelSpinnerAdapter<Collection> {

    public ShoppingListSpinnerAdapter(Context context, int layoutResId, ArrayList<Collection> lists) {
        super(context, layoutResId, lists);
    }

    @Override
    CharSequence label(Collection list) {
        // Every list must be non-null. A null name shows as empty text.
        return list.getName();
    }
}
