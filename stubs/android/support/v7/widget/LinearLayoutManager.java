// Stands in for recyclerview-v7's LinearLayoutManager (com.android.support:recyclerview-v7): items
// one after another, down or across; the RecyclerView stand-in does the placing.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is not supported; the app always passes false.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Any value but HORIZONTAL means vertical here; the library's throws on others.
        this.orientation = orientation;
    }

    @Override
    boolean horizontal() {
        return orientation == HORIZONTAL;
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.findVisible(true, true);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.findVisible(false, true);
    }
}
