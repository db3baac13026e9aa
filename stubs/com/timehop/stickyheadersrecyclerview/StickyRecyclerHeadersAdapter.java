// Stand-in for the sticky-headers library's com.timehop.stickyheadersrecyclerview
// .StickyRecyclerHeadersAdapter: rows with equal header ids share one header, shown above the first
// of them.
package com.timehop.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
