// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager. The rows are
// laid out by RecyclerView itself (always vertically, top to bottom); this class reports the
// visible rows and saves and restores the scroll anchor.
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    /**
     * Both arguments are ignored, where the library honours a horizontal orientation and a
     * reversed layout.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }

    /** -1 when no row is visible. */
    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.visibleRow(false);
    }

    /** -1 when no row is visible. */
    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.visibleRow(true);
    }

    /** The first visible row and how far its top is above the view's top. */
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        int first = findFirstVisibleItemPosition();
        state.putInt("position", first);
        state.putInt("offset", first < 0 ? 0 : recyclerView.getScrollY() - recyclerView.rowTop(first));
        return state;
    }

    /** The saved row is scrolled back into place at the next layout. */
    public void onRestoreInstanceState(Parcelable state) {
        pendingPosition = ((Bundle) state).getInt("position");
        pendingOffset = ((Bundle) state).getInt("offset");
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }
}
