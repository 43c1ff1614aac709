/*
 * Horizontal product strip. The constructor inflates a layout holding a RecyclerView and two arrow
 * views, then wires spacing, a horizontal LinearLayoutManager and a scroll listener, and fixes the
 * list height to one product item. As the user scrolls, the listener hides the left arrow at the
 * start of the list and the right arrow at its end. setAdapter supplies the items and can hide
 * both arrows until the first scroll event.
 */
package com.weldavel.views;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldavel.R;
import com.weldavel.adapter.ProductAdapter;
import com.weldavel.controller.list.SpacingDecoration;
import com.weldavel.tools.ScreenUtils;

public class HorizontalLayout extends RelativeLayout {

    LayoutInflater inflater;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    View rightArrow;
    View leftArrow;

    public HorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        View v = inflater.inflate(R.layout.layout_horizontal, this);
        recyclerView = (RecyclerView) v.findViewById(R.id.horizantol_list);
        recyclerView.addItemDecoration(new SpacingDecoration(getContext(), R.dimen.horizontal_list_item_offset));
        addScrollListener();
        // The scroll listener above reads layoutManager only when scroll events arrive, so
        // assigning it after the listener is registered is fine.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        rightArrow = v.findViewById(R.id.horizontal_right_arrow);
        leftArrow = v.findViewById(R.id.horizontal_left_arrow);
        adjustListHeight();
    }

    private void adjustListHeight() {
        final Point point = ScreenUtils.getProductItemSize(getContext());
        // Posted so the height is set after construction finishes. For example, an item height of
        // 300, content of 80 and an offset of 8 give 300 + 80 + 2 * 8 = 396 pixels, with the
        // offset counted twice.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int h = point.y + getResources().getDimensionPixelOffset(R.dimen.product_list_item_content) +
                        (getResources().getDimensionPixelOffset(R.dimen.horizontal_list_item_offset) * 2);
                recyclerView.getLayoutParams().height = h;
            }
        });
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // If no item is fully visible, the layout manager reports -1, so the arrow stays
                // visible.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    leftArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }

                // Compares against the last adapter index: with 10 items, the right arrow hides
                // once position 9 is fully shown.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    rightArrow.setVisibility(View.GONE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With hideArrows the arrows start hidden, but the next scroll event sets them again from
     * position.
     */
    public void setAdapter(ProductAdapter adapter, boolean hideArrows) {
        recyclerView.setAdapter(adapter);
        if (hideArrows) {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
        }
    }
}
