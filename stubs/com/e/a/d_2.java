// Stand-in for the sticky-headers library's decoration under its obfuscated name com.e.a.d_2:
// puts a header, made and bound by the adapter, above the first row of each run of rows that
// have the same header id.
package com.e.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class d_2 extends RecyclerView.ItemDecoration {
    private final c_2<?> adapter;

    public d_2(c_2<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public View viewAbove(ViewGroup container, int position) {
        if (position > 0 && adapter.a(position) == adapter.a(position - 1)) {
            return null;
        }
        return header(adapter, container, position);
    }

    private static <VH extends RecyclerView.v> View header(c_2<VH> adapter, ViewGroup container, int position) {
        VH holder = adapter.a(container);
        adapter.a_(holder, position);
        return holder.a_4;
    }
}
