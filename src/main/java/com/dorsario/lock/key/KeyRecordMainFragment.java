/*
 * Hosts the used-record screen for one key. start packs the KeyBean into a title-bar activity, and
 * onViewCreated ties a SimpleTitleIndicator with two tabs to an AppViewPager. RecordPagerAdapter
 * supplies the two child pages. It creates each page once, keeps it in this fragment's fields and
 * hands it this fragment's own argument bundle, so both children see the same key without it being
 * copied.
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
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

/**
 * The records of a managed lock in two tabs: door openings and alerts. Both pages read the key
 * from "extra.share_record_bean".
 */
public class KeyRecordMainFragment extends BaseFragment {

    private KeyOpenDoorRecordFragment openDoorRecordFragment;
    private KeyAlertRecordFragment alertRecordFragment;

    public static void start(Context context, KeyBean keyBean) {
        Bundle args = new Bundle();
        args.putParcelable("extra.share_record_bean", keyBean);
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_menu_used_record),
                args, KeyRecordMainFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_record_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppViewPager viewPager = (AppViewPager) view.findViewById(R.id.vp_key_record);
        viewPager.setViewTouchMode(true);
        SimpleTitleIndicator indicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // Tab ids 0 and 1 line up with the adapter's positions: position 0 is the open-door page,
        // and any other position gives the alert page.
        indicator.setup(0, createTabs(), viewPager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        viewPager.setAdapter(new RecordPagerAdapter(getChildFragmentManager()));
    }

    private ArrayList<TabInfo> createTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getString(R.string.record_tab_open), null));
        tabs.add(new TabInfo(1, getString(R.string.record_tab_alert), null));
        return tabs;
    }

    /**
     * FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
     * position, and it detaches pages it has made instead of destroying them.
     */
    private class RecordPagerAdapter extends FragmentPagerAdapter {
        RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Pages are created lazily: a second getItem for the same position returns the
                // cached page, not a new one with fresh state.
                if (openDoorRecordFragment == null) {
                    openDoorRecordFragment = new KeyOpenDoorRecordFragment();
                    openDoorRecordFragment.setArguments(getArguments());
                }
                return openDoorRecordFragment;
            }
            if (alertRecordFragment == null) {
                alertRecordFragment = new KeyAlertRecordFragment();
                alertRecordFragment.setArguments(getArguments());
            }
            return alertRecordFragment;
        }

        @Override
        public int getCount() {
            // Kept equal to the two tabs built in createTabs.
            return 2;
        }
    }
}
