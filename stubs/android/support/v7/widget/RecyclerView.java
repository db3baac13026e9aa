// Stand-in for the support library's android.support.v7.widget.RecyclerView with its nested
// Adapter, ViewHolder, OnScrollListener, LayoutManager and ItemDecoration. No recycling: a vertical
// ScrollView holding one row view per item, all created and bound again on every data set change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private Adapter<ViewHolder> adapter;
    private LayoutManager layout;
    private int scrollTarget = -1;
    private int shownFirst = -1, shownLast = -1;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.recyclerView = null;
        }
        this.layout = layout;
        layout.recyclerView = this;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.host = null;
        }
        this.adapter = (Adapter<ViewHolder>) adapter;
        // A null adapter throws here, where the library accepts null and clears the rows.
        adapter.host = this;
        rebuild();
    }

    /** At the next layout, scrolls just far enough to show the whole row. */
    public void scrollToPosition(int position) {
        scrollTarget = position;
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /**
     * Makes and binds one row per item, in order. Before each row, every decoration may give a
     * view to place right above it (ItemDecoration.viewAbove).
     */
    void rebuild() {
        rows.removeAllViews();
        holders.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            for (ItemDecoration decoration : decorations) {
                View above = decoration.viewAbove(rows, position);
                if (above != null) {
                    rows.addView(above);
                }
            }
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            rows.addView(holder.itemView);
            holders.add(holder);
        }
    }

    /** Binds the row at position again. A position beyond the rows or the items is skipped. */
    void rebind(int position) {
        if (position < holders.size() && position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    /** Top of the row at position, in scroll coordinates. */
    int rowTop(int position) {
        return rows.getTop() + holders.get(position).itemView.getTop();
    }

    /** The first (or last) row of which some part is on screen, or -1. */
    int visibleRow(boolean last) {
        int top = getScrollY(), bottom = top + getHeight(), found = -1;
        for (int position = 0; position < holders.size(); position++) {
            int rowTop = rowTop(position);
            if (rowTop < bottom && rowTop + holders.get(position).itemView.getHeight() > top) {
                if (!last) {
                    return position;
                }
                found = position;
            }
        }
        return found;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layout != null && layout.pendingPosition >= 0 && !holders.isEmpty()) {
            int position = Math.min(layout.pendingPosition, holders.size() - 1);
            scrollTo(0, rowTop(position) + layout.pendingOffset);
            layout.pendingPosition = -1;
        }
        if (scrollTarget >= 0 && scrollTarget < holders.size()) {
            int rowTop = rowTop(scrollTarget);
            int rowBottom = rowTop + holders.get(scrollTarget).itemView.getHeight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (rowTop < getScrollY()) {
                scrollTo(0, rowTop);
            } else if (rowBottom > getScrollY() + height) {
                scrollTo(0, rowBottom - height);
            }
        }
        scrollTarget = -1;
        // As after a real layout pass, listeners hear of a change in the visible rows.
        if (visibleRow(false) != shownFirst || visibleRow(true) != shownLast) {
            dispatchScrolled(0, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        shownFirst = visibleRow(false);
        shownLast = visibleRow(true);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrolled(this, dx, dy);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView host;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void notifyDataSetChanged() {
            if (host != null) {
                host.rebuild();
            }
        }

        public void notifyItemChanged(int position) {
            if (host != null) {
                host.rebind(position);
            }
        }

        /**
         * Rebuilds every row, unlike the library, which removes just that row.
         */
        public void notifyItemRemoved(int position) {
            if (host != null) {
                host.rebuild();
            }
        }
    }

    /** One row view and the adapter position it was last bound to. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }

        /** NO_ID, as none of the adapters has stable ids. */
        public long getItemId() {
            return -1;
        }
    }

    public abstract static class OnScrollListener {

        /**
         * Never called by this stub, where the library reports idle, dragging and settling states.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Reports the visible rows; a pending anchor is scrolled into place at the next layout. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int pendingPosition = -1;
        int pendingOffset;
    }

    /** Adds views between the rows. */
    public abstract static class ItemDecoration {

        /**
         * Called while the rows are laid out, just before the row at position is added to
         * container. Returns a view to place right above that row, or null.
         */
        public abstract View viewAbove(ViewGroup container, int position);
    }
}
