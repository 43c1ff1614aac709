// Stands in for recyclerview-v7's GridLayoutManager (com.android.support:recyclerview-v7): rows of
// spanCount spans, each item taking the spans its SpanSizeLookup gives (1 by default).
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;
    private SpanSizeLookup spanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        // This accepts a spanCount below 1; the library's throws IllegalArgumentException.
        this.spanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    int spans() {
        return spanCount;
    }

    @Override
    int spanSize(int position) {
        return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position);
    }

    public static abstract class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
