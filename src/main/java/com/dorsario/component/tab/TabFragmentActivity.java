/*
 * Hosts one fragment per tab in a pager and keeps the pages informed of selection. onCreate
 * inflates the layout and asks the subclass for the tabs. It then wires a FragmentPagerAdapter
 * that creates each fragment from its TabInfo class, and ties pager and indicator together. The
 * adapter records live fragments in tabFragments. onTabChanged uses that map and currentTab to
 * tell the old page it was left and the new one it was shown, and back presses go to the shown
 * page before the activity.
 */
package com.dorsario.component.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragmentActivity;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

/**
 * Tabs over a pager of fragments. The content layout must hold an AppViewPager with id R.id.pager
 * and a TitleIndicator with id R.id.pagerindicator; setupTabs fills the tab list and returns the
 * tab shown first.
 */
public abstract class TabFragmentActivity extends BaseFragmentActivity {
    protected AppViewPager mViewPager;
    protected TitleIndicator mTabIndicator;
    /**
     * Filled once by setupTabs in onCreate, and the adapter reads its size and entries on every
     * call.
     */
    protected final ArrayList<TabInfo> mTabs = new ArrayList<>();
    /**
     * Maps page index to live fragment, kept up to date by instantiateItem and destroyItem. An
     * index with no entry gives null.
     */
    private final SparseArray<Fragment> tabFragments = new SparseArray<>();
    /**
     * The last selected index, -1 before onCreate sets it. onTabChanged reads it to find the page
     * being left.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        mViewPager = (AppViewPager) findViewById(R.id.pager);
        mTabIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);

        int first = setupTabs(mTabs);
        // Out-of-range answers fall back to the first tab; for example, 5 with 3 tabs shows tab 0.
        if (first < 0 || first >= mTabs.size()) {
            first = 0;
        }
        mViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Every page stays alive, so switching tabs never rebuilds a fragment.
        mViewPager.setOffscreenPageLimit(Math.max(1, mTabs.size()));
        // Every page selection, whether by swipe, tap or code, runs onTabChanged.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabChanged(position);
            }
        });
        // Only SimpleTitleIndicator reports reselection; with other indicators onTabReselected is
        // never called.
        if (mTabIndicator instanceof SimpleTitleIndicator) {
            ((SimpleTitleIndicator) mTabIndicator).setOnTabReselectedListener(this::onTabReselected);
        }
        mTabIndicator.setupTabs(first, mTabs, mViewPager);
        mViewPager.setCurrentItem(first, false);
        // Records the starting tab, so the first later change knows which page it leaves.
        currentTab = first;
    }

    protected abstract int getContentLayoutId();

    /**
     * Adds the tabs to the list and returns the index of the tab shown first.
     */
    protected abstract int setupTabs(ArrayList<TabInfo> tabs);

    public int getCurrentTab() {
        // Before onCreate has set the pager, the recorded index, -1 at first, is returned.
        return mViewPager == null ? currentTab : mViewPager.getCurrentItem();
    }

    /**
     * The fragment of tab index, or null while the pager has not created it.
     */
    public Fragment getTabFragment(int index) {
        return tabFragments.get(index);
    }

    private void onTabChanged(int position) {
        // True only when the change happens inside a tab tap on a SimpleTitleIndicator. Swipes and
        // changes made in code give false.
        boolean byClick = mTabIndicator instanceof SimpleTitleIndicator
                && ((SimpleTitleIndicator) mTabIndicator).isHandlingClick();
        // currentTab still names the page being left. At -1 or for a page not yet created this is
        // null, and both instanceof checks then skip it.
        Fragment old = getTabFragment(currentTab);
        if (old instanceof TabListener) {
            ((TabListener) old).onTabUnselected(byClick);
        }
        if (old instanceof TabFragment) {
            ((TabFragment) old).onTabHidden();
            ((TabFragment) old).onTabVisibilityChanged(false);
        }
        // Updated between the two notifications, so the next change hides this new page.
        currentTab = position;
        Fragment shown = getTabFragment(position);
        if (shown instanceof TabListener) {
            ((TabListener) shown).onTabSelected();
        }
        if (shown instanceof TabFragment) {
            ((TabFragment) shown).onTabShown();
            ((TabFragment) shown).onTabVisibilityChanged(true);
        }
    }

    private void onTabReselected(int position) {
        Fragment fragment = getTabFragment(position);
        if (fragment instanceof TabListener) {
            ((TabListener) fragment).onTabReselected();
        }
    }

    /**
     * Lets the shown tab handle back; true when it did.
     */
    protected boolean handleBackPressed() {
        Fragment fragment = getTabFragment(getCurrentTab());
        // A TabFragment that handles back ends the search here. Otherwise a TabListener can still
        // claim the press through shouldInterceptBack, which swallows it with no further action.
        if (fragment instanceof TabFragment && ((TabFragment) fragment).onBackPressed()) {
            return true;
        }
        return fragment instanceof TabListener && ((TabListener) fragment).shouldInterceptBack();
    }

    @Override
    public void onBackPressed() {
        // Falls through to the base handling only when the shown page did not take the press.
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Creates tab fragments from the tab list and tracks which ones are live.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every tab shown through this adapter needs a non-null fragment class; a null one
            // throws NullPointerException on the next line.
            Class<? extends Fragment> fragmentClass = mTabs.get(position).getFragmentClass();
            try {
                // newInstance needs an accessible no-argument constructor. Failures become an
                // IllegalStateException naming the class.
                return fragmentClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create " + fragmentClass.getName(), e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also called for fragments the manager restored, so the map always holds the live
            // instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tabFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches the fragment, so the map does not keep a
            // fragment the adapter has released.
            tabFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // The page count follows the tab list.
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getName();
        }
    }
}
