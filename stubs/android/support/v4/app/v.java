// Stand-in for the support library's FragmentPagerAdapter under its obfuscated name
// android.support.v4.app.v: the obfuscated getItem/getCount/getPageTitle.
package android.support.v4.app;

public abstract class v extends FragmentPagerAdapter {

    public v(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /** getItem. */
    public abstract Fragment a(int position);

    /** getCount. */
    public abstract int b();

    /** getPageTitle. */
    public CharSequence c(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
