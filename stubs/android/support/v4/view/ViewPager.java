// Stand-in for the support library's android.support.v4.view.ViewPager: a frame that holds its
// adapter's pages and shows the current one. Pages change through setCurrentItem (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Told when setCurrentItem changes the current page. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pages are added into this view's id, so the pager must already be in the activity's
     * content view; without an id it is given a generated one.
     */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        // A null adapter throws here, where the library accepts null.
        adapter.showPage(this, currentItem);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // The item is not clamped to the page count, unlike the library.
        boolean changed = item != currentItem;
        currentItem = item;
        if (adapter != null) {
            adapter.showPage(this, item);
        }
        if (changed) {
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
