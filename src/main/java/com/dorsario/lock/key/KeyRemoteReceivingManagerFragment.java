/*
 * Hosts a two-tab pager: position 0 lists keys not yet received and position 1 lists those already
 * received. launch opens it inside a TitleBarFragmentActivity titled with the receive title.
 * onViewCreated binds the tab indicator to the pager and then sets TabPagerAdapter on it. The
 * adapter hands out the two list fragments, creating each once and keeping it in this fragment's
 * fields.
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
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

/**
 * 远程授权视图主页
 */

public class KeyRemoteReceivingManagerFragment extends BaseFragment {

    public static void launch(Context context) {
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.receive_title), null,
                KeyRemoteReceivingManagerFragment.class);
        context.startActivity(intent);
    }

    private SimpleTitleIndicator titleIndicator;
    private AppViewPager viewPager;
    /**
     * Page fragments created lazily by TabPagerAdapter.getItem and returned again on later calls
     * for the same position.
     */
    private KeyRemoteReceivedFragment receivedFragment;
    private KeyRemoteNotReceivedFragment notReceivedFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_receiving,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (AppViewPager) view.findViewById(R.id.key_receiving_vp);
        viewPager.setViewTouchMode(true);
        titleIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // The tabs are built from the same position constants that TabPagerAdapter.getItem
        // switches on, so each tab and its page line up.
        titleIndicator.setup(0, createTabs(), viewPager);
        // Uses this fragment's child fragment manager, so the page fragments are owned by this
        // fragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
    }

    private ArrayList<TabInfo> createTabs() {
        ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
        // Tab order and ids must match the adapter positions: the not-received tab first with id
        // 0, then the received tab with id 1.
        tabInfos.add(new TabInfo(TabPagerAdapter.NOT_RECEIVED, getString(R.string.receive_tab_no), null));
        tabInfos.add(new TabInfo(TabPagerAdapter.RECEVED, getString(R.string.receive_tab_yes), null));
        return tabInfos;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pager positions. getCount returns 2, which covers exactly these two values.
         */
        public static final int NOT_RECEIVED = 0;
        public static final int RECEVED = 1;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Any position other than the two constants would fall through and return null, but
            // getCount limits positions to 0 and 1.
            switch (position) {
                case NOT_RECEIVED:
                    if (notReceivedFragment == null) {
                        notReceivedFragment = new KeyRemoteNotReceivedFragment();
                    }
                    fragment = notReceivedFragment;
                    break;
                case RECEVED:
                    if (receivedFragment == null) {
                        receivedFragment = new KeyRemoteReceivedFragment();
                    }
                    fragment = receivedFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
