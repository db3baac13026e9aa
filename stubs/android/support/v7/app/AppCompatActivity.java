// Stand-in for the support library's AppCompatActivity under its real name; the same activity as
// the obfuscated android.support.v7.app.c.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends c {

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return f();
    }
}
