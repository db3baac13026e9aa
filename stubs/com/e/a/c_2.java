// Stand-in for the sticky-headers library's adapter interface under its obfuscated name
// com.e.a.c_2: rows with equal header ids share one header, shown above the first of them.
package com.e.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface c_2<VH extends RecyclerView.v> {

    /** getHeaderId. */
    long a(int position);

    /** onCreateHeaderViewHolder. */
    VH a(ViewGroup parent);

    /** onBindHeaderViewHolder. */
    void a_(VH holder, int position);
}
