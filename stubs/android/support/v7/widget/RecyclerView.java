// Stands in for the support library's RecyclerView (com.android.support:recyclerview-v7), which no
// registry here serves. It does not recycle: every item gets its own view holder, all rebound on
// each notify call, and sits in a scroll view (ScrollView, or HorizontalScrollView for a
// HORIZONTAL LinearLayoutManager), in rows of spanCount for a GridLayoutManager. Item decorations
// become each item's padding. Scroll listeners hear of every scroll, and of a layout that changes
// which items are in view (as onScrolled(0, 0), like the real one).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    private static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private FrameLayout scroller;
    private LinearLayout items;
    private int shownFirst = NO_POSITION;
    private int shownLast = NO_POSITION;

    private final Runnable refill = new Runnable() {
        @Override
        public void run() {
            fill();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes are always measured here, so the hint changes nothing.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        // The real RecyclerView accepts a null layout manager; this stub throws
        // NullPointerException here when given null.
        layout.recyclerView = this;
        removeAllViews();
        items = new LinearLayout(getContext());
        if (layout.horizontal()) {
            scroller = new HorizontalScrollView(getContext()) {
                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    super.onScrollChanged(l, t, oldl, oldt);
                    dispatchScrolled(l - oldl, t - oldt);
                }
            };
            items.setOrientation(LinearLayout.HORIZONTAL);
            scroller.addView(items, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            scroller = new ScrollView(getContext()) {
                @Override
                protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                    super.onScrollChanged(l, t, oldl, oldt);
                    dispatchScrolled(l - oldl, t - oldt);
                }
            };
            items.setOrientation(LinearLayout.VERTICAL);
            scroller.addView(items, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(scroller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fill();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        for (ViewHolder holder : holders) {
            detach(holder.itemView);
        }
        holders.clear();
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        fill();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * The adapter position of an item view, or -1 for a view that is not one.
     */
    public int getChildAdapterPosition(View child) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == child) {
                return i;
            }
        }
        return NO_POSITION;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (scroller != null) {
            scroller.scrollBy(x, y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (findVisible(true, false) != shownFirst || findVisible(false, false) != shownLast) {
            dispatchScrolled(0, 0);
        }
    }

    /**
     * Makes a holder for each adapter item (keeping the one already at that position when its view
     * type is the same), binds them all and lays them out.
     */
    void fill() {
        if (layout == null || items == null) {
            return;
        }
        if (isInLayout()) {
            removeCallbacks(refill);
            post(refill);
            return;
        }
        for (ViewHolder holder : holders) {
            detach(holder.itemView);
        }
        items.removeAllViews();
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < old.size() && old.get(i).itemViewType == type
                    ? old.get(i) : adapter.onCreateViewHolder(this, type);
            holder.itemViewType = type;
            holders.add(holder);
        }
        for (int i = 0; i < count; i++) {
            adapter.onBindViewHolder(holders.get(i), i);
        }
        int spans = layout.spans();
        LinearLayout row = null;
        int used = 0;
        Rect offsets = new Rect();
        Rect padding = new Rect();
        for (int i = 0; i < count; i++) {
            View itemView = holders.get(i).itemView;
            padding.setEmpty();
            for (ItemDecoration decor : decorations) {
                offsets.setEmpty();
                decor.getItemOffsets(offsets, itemView, this, state);
                padding.left += offsets.left;
                padding.top += offsets.top;
                padding.right += offsets.right;
                padding.bottom += offsets.bottom;
            }
            // In the real RecyclerView, item views are its direct children; here each item view
            // sits in its own padded FrameLayout cell inside the scroll view, so
            // itemView.getParent() is that cell and this view's own getChildCount() is 1.
            FrameLayout cell = new FrameLayout(getContext());
            cell.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            cell.addView(itemView);
            if (layout.horizontal()) {
                items.addView(cell, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            } else if (spans == 1) {
                items.addView(cell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                // The real GridLayoutManager throws IllegalArgumentException for an item that
                // needs more spans than spanCount; this stub clamps that item to a full row
                // instead.
                int span = Math.min(layout.spanSize(i), spans);
                if (row == null || used + span > spans) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setWeightSum(spans);
                    items.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    used = 0;
                }
                row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
                used += span;
            }
        }
    }

    private static void detach(View itemView) {
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
    }

    private void dispatchScrolled(int dx, int dy) {
        shownFirst = findVisible(true, false);
        shownLast = findVisible(false, false);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    /**
     * The first (or last) item whose laid-out cell is partly (or completely) in view, or -1.
     */
    int findVisible(boolean first, boolean completely) {
        int count = holders.size();
        for (int n = 0; n < count; n++) {
            int i = first ? n : count - 1 - n;
            if (isInView(i, completely)) {
                return i;
            }
        }
        return NO_POSITION;
    }

    int countInView() {
        int inView = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (isInView(i, false)) {
                inView++;
            }
        }
        return inView;
    }

    private boolean isInView(int position, boolean completely) {
        View cell = (View) holders.get(position).itemView.getParent();
        if (cell == null || scroller == null) {
            return false;
        }
        boolean horizontal = layout.horizontal();
        int start = 0;
        for (View v = cell; v != items; v = (View) v.getParent()) {
            start += horizontal ? v.getLeft() : v.getTop();
        }
        int end = start + (horizontal ? cell.getWidth() : cell.getHeight());
        int viewStart = horizontal ? scroller.getScrollX() : scroller.getScrollY();
        int viewEnd = viewStart + (horizontal ? scroller.getWidth() : scroller.getHeight());
        if (end <= start || viewEnd <= viewStart) {
            return false;
        }
        return completely ? start >= viewStart && end <= viewEnd : start < viewEnd && end > viewStart;
    }

    public static abstract class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * Places items: one after another down (or across), or in rows of spans.
     */
    public static abstract class LayoutManager {

        RecyclerView recyclerView;

        boolean horizontal() {
            return false;
        }

        int spans() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        /**
         * The number of items in view.
         */
        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.countInView();
        }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
    }

    public static abstract class ItemDecoration {

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * The real OnScrollListener also has onScrollStateChanged; this stub lacks it, so scroll-state
     * changes are never reported.
     */
    public static abstract class OnScrollListener {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public static class State {
    }
}
