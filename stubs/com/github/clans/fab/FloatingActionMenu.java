// Stand-in for the floating action menu widget com.github.clans.fab.FloatingActionMenu: a vertical
// column of menu items under a toggle button of its own; the items show only while it is open.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    private final Button toggle;
    private boolean opened;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toggle = new Button(context);
        toggle.setOnClickListener(view -> setOpened(!opened));
        setOpened(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The toggle sits below the items from the layout.
        addView(toggle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != toggle) {
            child.setVisibility(opened ? VISIBLE : GONE);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** Closes at once; there is no animation. */
    public void close(boolean animate) {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        opened = open;
        toggle.setText(open ? "\u00d7" : "+");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != toggle) {
                child.setVisibility(open ? VISIBLE : GONE);
            }
        }
    }
}
