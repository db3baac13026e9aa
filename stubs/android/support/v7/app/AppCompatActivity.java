// Stand-in for the support library's android.support.v7.app.AppCompatActivity: a framework Activity
// whose Toolbar becomes the framework action bar.
// The activity's theme must have no window action bar (a NoActionBar theme).
package android.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The up arrow stays hidden until getSupportActionBar().setDisplayHomeAsUpEnabled(true). */
    public void setSupportActionBar(Toolbar toolbar) {
        boolean defaultUpIcon = false;
        if (toolbar.getNavigationIcon() == null) {
            // The framework action bar shows the up arrow only if the Toolbar has an icon, so the
            // theme's up indicator is given to it here.
            TypedArray attrs = toolbar.getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.homeAsUpIndicator});
            toolbar.setNavigationIcon(attrs.getDrawable(0));
            attrs.recycle();
            defaultUpIcon = toolbar.getNavigationIcon() != null;
        }
        setActionBar(toolbar);
        if (defaultUpIcon) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /** Null while no Toolbar has been set. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper on each call, unlike the library, which keeps one.
        return bar == null ? null : new ActionBar(bar);
    }

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
