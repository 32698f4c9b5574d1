/*
 * Shows a two-tab pager of key share records for one lock. start packs the lock code and a
 * key-type integer into the arguments of a title-bar activity. onViewCreated reads them back,
 * picks a pair of tab titles from the type and installs TabPagerAdapter. The adapter gives every
 * page the same lock code and picks each page's fragment class from the same personalType field.
 * Page fragments are kept in fields and reused when the pager asks for a position again.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.fragments.PullToRefreshListFragment;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyShareRecordFragment extends BaseFragment {
    private SimpleTitleIndicator titleIndicator;
    private AppViewPager viewPager;
    private KeyShareRecordForeverFragment foreverFragment;
    private KeyShareRecordTimeFragment timeFragment;
    private KeyShareRecordEmployeeOrFamilyFragment employeeOrFamilyFragment;
    private KeyShareRecordVisitorFragment visitorFragment;
    private String lockCode;
    private int personalType;


    /**
     * Argument keys here must match the ones read in onViewCreated; the integer is stored under
     * the key spelled isPersionalKey and read back under that same spelling.
     */
    public static void start(Context context, String lockCode, int isPersonalKey) {
        String startTitle = context.getString(R.string.key_share_record_title);
        Bundle args = new Bundle();
        args.putString("LockCode", lockCode);
        args.putInt("isPersionalKey",isPersonalKey);
        Intent intent = TitleBarFragmentActivity.createIntent(context, startTitle, args, KeyShareRecordFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lockCode = getArguments().getString("LockCode");
        personalType = getArguments().getInt("isPersionalKey");
        viewPager = (AppViewPager) view.findViewById(R.id.share_record_personal_vp);
        viewPager.setViewTouchMode(true);
        titleIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // Type 0 and any value outside 0 to 2 get the forever/time titles, 1 gets company/guest
        // and 2 gets home/guest.
        switch (personalType) {
            case 0://个人
                titleIndicator.setupTabs(0, buildForeverTabs(), viewPager);
                break;
            case 1://公司
                titleIndicator.setupTabs(0, buildCompanyTabs(), viewPager);
                break;
            case 2://家庭
                titleIndicator.setupTabs(0, buildHomeTabs(), viewPager);
                break;
            default:
                titleIndicator.setupTabs(0, buildForeverTabs(), viewPager);
                break;
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle; the
        // adapter's two pages match the two tabs each builder returns.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
    }

    /**
     * Tab ids 0 and 1 line up with adapter positions 0 and 1.
     */
    private ArrayList<TabInfo> buildForeverTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getString(R.string.share_record_tab_forever), null));
        tabs.add(new TabInfo(1, getString(R.string.share_record_tab_time), null));
        return tabs;
    }

    /**
     * The company and home lists share the guest title on their second tab, which the adapter
     * backs with the visitor record page.
     */
    private ArrayList<TabInfo> buildCompanyTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getString(R.string.house_share_invite_cate_company), null));
        tabs.add(new TabInfo(1, getString(R.string.house_share_invite_cate_guest), null));
        return tabs;
    }

    private ArrayList<TabInfo> buildHomeTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getString(R.string.house_share_invite_cate_home), null));
        tabs.add(new TabInfo(1, getString(R.string.house_share_invite_cate_guest), null));
        return tabs;
    }

    /**
     * Creates page fragments on demand and keeps one instance per page kind in the outer fields,
     * so a later call for the same kind returns the same object.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh Bundle is built on each call, but it holds only the lock code, so every page
            // lists records for the same lock.
            Bundle args = new Bundle();
            args.putString("LockCode", lockCode);
            PullToRefreshListFragment fragment = null;
            switch (position)
            {
                case 0:
                    // Only type 0 gets the forever page; every other type, including values
                    // outside 0 to 2, gets the employee-or-family page. For example type 2 at
                    // position 0 returns KeyShareRecordEmployeeOrFamilyFragment.
                    if (personalType==0){//个人
                        if (foreverFragment == null)
                        {
                            foreverFragment = new KeyShareRecordForeverFragment();
                        }
                        // Arguments are set again even when the cached instance is reused.
                        foreverFragment.setArguments(args);
                        fragment = foreverFragment;
                    } else {//家庭或公司
                        if (employeeOrFamilyFragment == null)
                        {
                            employeeOrFamilyFragment = new KeyShareRecordEmployeeOrFamilyFragment();
                        }
                        employeeOrFamilyFragment.setArguments(args);
                        fragment = employeeOrFamilyFragment;
                    }
                    break;
                case 1:
                    if (personalType==0) {
                        if (timeFragment == null) {
                            timeFragment = new KeyShareRecordTimeFragment();
                        }
                        timeFragment.setArguments(args);
                        fragment = timeFragment;

                    } else {
                        if (visitorFragment == null) {
                            visitorFragment = new KeyShareRecordVisitorFragment();
                        }
                        visitorFragment.setArguments(args);
                        fragment = visitorFragment;
                    }
                    break;
            }
            // A position other than 0 or 1 leaves fragment null; getCount keeps the pager within
            // those two positions.
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two tabs set up in onViewCreated.
            return 2;
        }
    }
}
