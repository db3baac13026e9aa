// Stand-in for the support library's android.support.v4.view.ViewCompat: the constant the app reads.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static final int SCROLL_AXIS_VERTICAL = View.SCROLL_AXIS_VERTICAL;
}
