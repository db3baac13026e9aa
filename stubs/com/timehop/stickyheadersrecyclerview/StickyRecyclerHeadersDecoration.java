// Stand-in for the sticky-headers library's com.timehop.stickyheadersrecyclerview
// .StickyRecyclerHeadersDecoration: puts a header, made and bound by the adapter, above the first
// row of each run of rows that have the same header id.
package com.timehop.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter<?> adapter;

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public View viewAbove(ViewGroup container, int position) {
        if (position > 0 && adapter.getHeaderId(position) == adapter.getHeaderId(position - 1)) {
            return null;
        }
        return header(adapter, container, position);
    }

    private static <VH extends RecyclerView.ViewHolder> View header(StickyRecyclerHeadersAdapter<VH> adapter,
            ViewGroup container, int position) {
        // A new holder is made on every call. The library keeps header views cached by header id.
        VH holder = adapter.onCreateHeaderViewHolder(container);
        adapter.onBindHeaderViewHolder(holder, position);
        return holder.itemView;
    }
}
