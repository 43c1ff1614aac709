// Stands in for android-wheel's WheelView (kankan.wheel, not on any registry). It shows only its
// adapter's current item; a vertical drag turns it by one item for each item height dragged (up to
// a later item), keeping the parents from taking the drag, with no fling or animation. It changes
// through setCurrentItem, which tells the changing listeners when the index changes, as the real
// widget does.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends FrameLayout {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private float downY;
    private int downItem;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCurrentItem();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        showCurrentItem();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Ignored without an adapter, for an index outside its items or for the current index.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewAdapter == null || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downItem = currentItem;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            int items = (int) ((downY - event.getY()) / Math.max(1, getChildAt(0).getHeight()));
            setCurrentItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, downItem + items)));
        }
        return true;
    }

    private void showCurrentItem() {
        View convertView = getChildCount() > 0 ? getChildAt(0) : null;
        View item = null;
        if (viewAdapter != null && currentItem < viewAdapter.getItemsCount()) {
            item = viewAdapter.getItem(currentItem, convertView, this);
        }
        if (item != convertView) {
            removeAllViews();
            if (item != null) {
                addView(item);
            }
        }
    }
}
