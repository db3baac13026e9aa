// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter: every page's
// fragment is added into the ViewPager through the FragmentManager, and only the current one is shown.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void showPage(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.manager;
        FragmentTransaction transaction = manager.beginTransaction();
        // Creates every page, where the library makes only the shown one and its neighbours.
        for (int i = 0; i < getCount(); i++) {
            // A page restored with the activity keeps its tag, so it is reused, not added again.
            String tag = "pager:" + container.getId() + ":" + i;
            android.app.Fragment page = manager.findFragmentByTag(tag);
            if (page == null) {
                page = getItem(i);
                transaction.add(container.getId(), page, tag);
            }
            if (i == position) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
