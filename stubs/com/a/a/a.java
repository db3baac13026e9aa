// Stand-in for a contextual action bar library under its obfuscated name com.a.a.a (with its
// callback a_2). On the first start it inflates the activity's ViewStub, whose layout must have a
// Toolbar as its root, and uses that Toolbar's title and menu as the bar. The callers add no items
// to the bar yet handle an item click, so its items are configuration outside their code: here the
// app's menu resource "cab", when it has one.
package com.a.a;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toolbar;

public class a {
    private final Activity activity;
    private final int attachToResId;
    private a_2 callback;
    private Toolbar bar;
    private CharSequence title;
    private boolean active;

    public a(Activity activity, int attachToResId) {
        this.activity = activity;
        this.attachToResId = attachToResId;
    }

    /** start: shows the bar and lets the callback fill its emptied menu. */
    public a a(a_2 callback) {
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
        callback.a(this, menu);
        bar.setTitle(title);
        bar.setVisibility(View.VISIBLE);
        active = true;
        return this;
    }

    /** isActive. */
    public boolean a() {
        return active;
    }

    /** reset: clears the title. */
    public a b() {
        title = null;
        if (bar != null) {
            bar.setTitle(null);
        }
        return this;
    }

    /** finish: hides the bar and tells the callback. */
    public void c() {
        bar.setVisibility(View.GONE);
        active = false;
        callback.a(this);
    }

    /** setTitle. */
    public a a(CharSequence title) {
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
        bar.setOnMenuItemClickListener(item -> callback.a(item));
    }

    /** Callback. */
    public interface a_2 {

        /** onCabCreated. */
        boolean a(a cab, Menu menu);

        /** onCabItemClicked. */
        boolean a(MenuItem item);

        /** onCabFinished. */
        boolean a(a cab);
    }
}
