/*
 * Adds equal top, left and bottom spacing around every RecyclerView item, and right spacing only
 * on the last item. In a horizontal row this leaves one gap between neighbours plus a trailing
 * gap; with 8px spacing, item 0 gets 8px on the left and the last item also gets 8px on the right.
 */
package com.weldavel.controller.list;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration{
    private int spacing;

    public SpacingDecoration(Context context, int spacingDimenResId){
        // The dimension resource is resolved once to whole pixels, and that value is reused for
        // every item.
        spacing = context.getResources().getDimensionPixelOffset(spacingDimenResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // son elemana sag bosluk
        if(parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1){
            outRect.right = spacing;
        }
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.bottom = spacing;
    }
}
