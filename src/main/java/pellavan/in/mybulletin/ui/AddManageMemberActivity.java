/*
 * Hosts two tabs for one board, one for adding members and one for managing existing ones, both
 * built from the board id and name in the launching intent. onCreate reads those extras before
 * setupViewPager runs, because the fragments receive them through a shared argument bundle. The
 * tab layout is attached only after the adapter is set, so it can read the page titles from it.
 */
package pellavan.in.mybulletin.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pellavan.in.mybulletin.R;
import pellavan.in.mybulletin.ui.fragment.MemberListFragment;
import pellavan.in.mybulletin.ui.fragment.RequestFragment;
import pellavan.in.mybulletin.utils.NonSwipeableViewPager;
import pellavan.in.mybulletin.utils.PrefStore;

public class AddManageMemberActivity extends AppCompatActivity {
    private Activity activity;
    private PrefStore session;
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null when the intent lacks the extra; the fragments then receive null values in their
     * bundle.
     */
    private String boardId = null, boardName = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manage_member);
        activity = AddManageMemberActivity.this;
        session = new PrefStore(activity);
        boardName = getIntent().getStringExtra("boardName");
        boardId = getIntent().getStringExtra("boardId");
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(activity.getString(R.string.title_manage_member));
        // setElevation exists from API 21 on; zero removes the toolbar shadow above the tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        viewPager.setCurrentItem(0);
        viewPager.setPagingEnabled(true);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabHost);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // One bundle is given to both fragments, each reading the "boardId" and "name" keys.
        Bundle bundle = new Bundle();
        bundle.putString("boardId", boardId);
        bundle.putString("name", boardName);
        RequestFragment addmember = new RequestFragment();
        addmember.setArguments(bundle);
        // Page order follows call order: position 0 is the add-member tab, position 1 the member
        // list.
        adapter.addFragment(addmember, "Add Member");
        MemberListFragment manageMember = new MemberListFragment();
        manageMember.setArguments(bundle);
        adapter.addFragment(manageMember, "Manage Member");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two lists filled in parallel, so index i of each belongs to
     * the same page; addFragment must be called before the adapter is set on the pager, because
     * getCount reads the list size.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position at or past the number of added
            // fragments.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String name) {
            fragments.add(fragment);
            titles.add(name);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
