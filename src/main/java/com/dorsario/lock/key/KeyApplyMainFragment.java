/*
 * Hosts two pages in a ViewPager with a title indicator: KeyApplyPublicFragment at position 0 and
 * KeyApplyPersonalFragment at position 1, labelled with the remote and local key-list tab strings.
 * Selecting a page logs an analytics event that carries a label for that page. start opens this
 * screen in a TitleBarFragmentActivity with an empty argument bundle.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyApplyMainFragment extends BaseFragment
        implements View.OnClickListener {
    private class KeyPagerAdapter extends FragmentPagerAdapter {

        public KeyPagerAdapter(FragmentManager mgr) {
            super(mgr);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * FragmentPagerAdapter calls getItem only when its manager has no fragment for a position.
         * The fields cache each instance, so repeated calls return the same object. Positions
         * outside 0 and 1 would yield null, but getCount of 2 keeps positions in range.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (publicFragment != null) {
                        fragment = publicFragment;
                    } else {
                        fragment = publicFragment = new KeyApplyPublicFragment();
                    }
                    break;
                case 1:
                    if (personalFragment != null) {
                        fragment = personalFragment;
                    } else {
                        fragment = personalFragment = new KeyApplyPersonalFragment();
                    }
                    break;
            }
            return fragment;
        }
    }

    private ArrayList<TabInfo> buildTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        // Tab ids 0 and 1 match the adapter positions, so the indicator and pager agree on which
        // page each tab opens.
        tabs.add(new TabInfo(0, getString(R.string.key_list_tab_remote), null));
        tabs.add(new TabInfo(1, getString(R.string.key_list_tab_local), null));
        return tabs;
    }

    private KeyApplyPublicFragment publicFragment;
    private KeyApplyPersonalFragment personalFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_apply_main, container, false);
    }

    @Override
    public void onViewCreated(View fragmentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);
        getTitleBar();

        AppViewPager viewPager = (AppViewPager) fragmentView.findViewById(R.id.vp_key_list);
        viewPager.setViewTouchMode(true);

        final ArrayList<TabInfo> tabs = buildTabs();

        SimpleTitleIndicator tabIndicator = (SimpleTitleIndicator) fragmentView.findViewById(R.id.pagerindicator);
        // The indicator starts on tab 0, which matches setCurrentItem(0) below.
        tabIndicator.bindViewPager(0, tabs, viewPager);

        // The adapter uses this fragment's child manager, which decides where the pages are attached and
        // restored.
        viewPager.setAdapter(new KeyPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                String firstLevel;
                // Position 0 sends one label and any other position sends the second, under the
                // "Click_Mykey" event.
                firstLevel = position == 0 ? "公共钥匙" : "个人钥匙";
                Analytics.onEvent(getContext(), "Click_Mykey", firstLevel);
            }
        });
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Context context) {
        Bundle bundle = new Bundle();
        Intent intent = TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.open_apply_key_main), bundle, KeyApplyMainFragment.class);
        context.startActivity(intent);
    }
}
