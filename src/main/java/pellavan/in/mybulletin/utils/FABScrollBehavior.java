/*
 * Behavior for a floating action button in a CoordinatorLayout that hides the button when a nested
 * scroll moves content down and shows it again on an upward scroll. It joins only vertical nested
 * scrolls, and the two-argument constructor is the form CoordinatorLayout uses when a behavior is
 * named in layout XML.
 */
package pellavan.in.mybulletin.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

    public FABScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts only when the axes equal vertical exactly; horizontal scrolls are ignored.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Uses consumed distance, so a scroll at the end of the list that the target cannot absorb
        // leaves the button unchanged. Showing requires GONE, so a button in any other non-visible
        // state stays as it is.
        if (dyConsumed > 0
                && child.getVisibility() == View.VISIBLE) {
            // user scrolls down and the FAB is currently visible -> hide the FAB
            child.hide();
        } else if (dyConsumed < 0
                && child.getVisibility() == View.GONE) {
            // user scrolls up and the FAB is currently not visible -> show the FAB
            child.show();
        }
    }
}
