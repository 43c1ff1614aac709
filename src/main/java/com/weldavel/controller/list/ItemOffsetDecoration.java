/*
 * Gives every item in a RecyclerView the same margin on all four sides, read once from a dimension
 * resource, so neighbouring items end up twice that distance apart.
 */
package com.weldavel.controller.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        spacing = context.getResources().getDimensionPixelOffset(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
