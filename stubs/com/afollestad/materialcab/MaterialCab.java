// Stand-in for the contextual action bar library's com.afollestad.materialcab.MaterialCab and its
// Callback. On the first start it inflates the activity's ViewStub, whose layout must have a
// Toolbar as its root, and uses that Toolbar's title and menu as the bar. The callers add no items
// to the bar yet handle an item click, so its items are configuration outside their code: here the
// app's menu resource "cab", when it has one.
package com.afollestad.materialcab;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toolbar;

public class MaterialCab {
    private final Activity activity;
    private final int attachToResId;
    private Callback callback;
    private Toolbar bar;
    private CharSequence title;
    private boolean active;

    public MaterialCab(Activity activity, int attachToResId) {
        this.activity = activity;
        this.attachToResId = attachToResId;
    }

    /** Shows the bar and lets the callback fill its emptied menu. */
    public MaterialCab start(Callback callback) {
        this.callback = callback;
        if (bar == null) {
            attach();
        }
        Menu menu = bar.getMenu();
        menu.clear();
        int items = activity.getResources().getIdentifier("cab", "menu", activity.getPackageName());
        if (items != 0) {
            activity.getMenuInflater().inflate(items, menu);
        }
        callback.onCabCreated(this, menu);
        bar.setTitle(title);
        bar.setVisibility(View.VISIBLE);
        active = true;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /** Clears the title. */
    public MaterialCab reset() {
        // Only the title is cleared here. The library's reset restores all of the bar's settings
        // to their theme defaults.
        title = null;
        if (bar != null) {
            bar.setTitle(null);
        }
        return this;
    }

    /** Hides the bar and tells the callback. */
    public void finish() {
        bar.setVisibility(View.GONE);
        active = false;
        callback.onCabFinished(this);
    }

    public MaterialCab setTitle(CharSequence title) {
        this.title = title;
        if (bar != null) {
            bar.setTitle(title);
        }
        return this;
    }

    /** Inflates the ViewStub (keeping its id), or takes the bar an earlier instance inflated. */
    private void attach() {
        View target = activity.findViewById(attachToResId);
        if (target instanceof ViewStub) {
            ((ViewStub) target).setInflatedId(attachToResId);
            target = ((ViewStub) target).inflate();
        }
        bar = (Toolbar) target;
        bar.setOnMenuItemClickListener(item -> callback.onCabItemClicked(item));
    }

    public interface Callback {

        boolean onCabCreated(MaterialCab cab, Menu menu);

        boolean onCabItemClicked(MenuItem item);

        boolean onCabFinished(MaterialCab cab);
    }
}
