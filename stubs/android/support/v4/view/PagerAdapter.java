// Stand-in for the support library's PagerAdapter: what a ViewPager needs from its adapter.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Puts the pages into container (the ViewPager) and shows only the page at position. */
    public abstract void showPage(ViewGroup container, int position);
}
