/*
 * Shows a key's usage records in a pager with an open-record page and a pair-record page. launch
 * stores the key id under "key" in the arguments. onViewCreated looks that key up in KeyDatabase,
 * and from its status and pairing support decides whether the pair page and tab indicator are
 * shown. The adapter hands this fragment's arguments to both child fragments. The page listener
 * refreshes the pair page each time it is selected. showPairTab must be settled before the adapter
 * is set, because getCount reads it.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;

public class KeyUsedRecordFragment extends BaseFragment {
    private AppViewPager viewPager;
    private SimpleTitleIndicator pagerIndicator;

    private KeyOpenRecordFragment openRecordFragment;
    private KeyPairRecordFragment pairRecordFragment;

    /**
     * Set true for statuses 5, 6, 9 and 11.
     */
    private boolean keyUnavailable=false;
    //是否显示 配对页签
    private boolean showPairTab = true;

    public static void launch(Context context, String keyId) {
        Bundle args = new Bundle();
        args.putString("key", keyId);
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_menu_used_record),
                args, KeyUsedRecordFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_used_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String keyId = getArguments().getString("key");
        PairLockResponse  pairLockResponse = KeyDatabase.getInstance(getContext()).findById(keyId);
        // Status 5 marks the key unavailable but still keeps the pair page. Statuses 6, 9 and 11
        // also fall into the open-records-only branch below.
        if (6 == pairLockResponse.getStatus() || 5 == pairLockResponse.getStatus() || 9 == pairLockResponse.getStatus() || 11 == pairLockResponse.getStatus()) {
            keyUnavailable =  true;
        }
        viewPager = ((AppViewPager) view.findViewById(R.id.vp_key_used_record));
        //添加拦截效果
        viewPager.setViewTouchMode(true);
        pagerIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // The indicator always gets both tabs; when the pair page is dropped, the indicator is
        // hidden instead.
        pagerIndicator.setup(0, createTabs(), viewPager);
        viewPager.addOnPageChangeListener( new GestureListener());


        // 这些状态下只显示开门记录
        if (6 == pairLockResponse.getStatus() || 9 == pairLockResponse.getStatus()||11== pairLockResponse.getStatus()) {
            view.findViewById(R.id.pagerindicator).setVisibility(View.GONE);
            showPairTab =  false;
            getTitleBar().setTitle(getString(R.string.record_title_opened));
        }
        //支持配对的才允许显示配对记录
        if (!pairLockResponse.supportsPairing()) {
            view.findViewById(R.id.pagerindicator).setVisibility(View.GONE);
            showPairTab = false;
            getTitleBar().setTitle(getString(R.string.record_title_opened));
        }

        // Set last so that getCount sees the final showPairTab value.
        viewPager.setAdapter(new RecordPagerAdapter(getChildFragmentManager()));
    }

    private ArrayList<TabInfo> createTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        // Tab order matches page positions: 0 is open records, 1 is pair records.
        tabs.add(new TabInfo(0, getString(R.string.record_tab_open), null));
        tabs.add(new TabInfo(0, getString(R.string.record_tab_pair), null));
        return tabs;
    }

    private class RecordPagerAdapter extends FragmentPagerAdapter {
        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 give null; getCount never exceeds 2.
            Fragment fragment = null;
            if (position == 0) {
                // Each child is created once and cached. It receives this fragment's arguments, so
                // both pages read the same "key".
                if (openRecordFragment == null) {
                    openRecordFragment = new KeyOpenRecordFragment();
                    openRecordFragment.setArguments(getArguments());
                }
                fragment = openRecordFragment;
            } else if (position == 1) {
                if (pairRecordFragment == null) {
                    pairRecordFragment = new KeyPairRecordFragment();
                    pairRecordFragment.setArguments(getArguments());
                }
                fragment = pairRecordFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can hand back a fragment it already holds instead of calling
            // getItem. Storing it keeps pairRecordFragment pointing at the instance actually on
            // screen.
            Object item = super.instantiateItem(container, position);
            if (position == 1) {
                pairRecordFragment = (KeyPairRecordFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Two pages with the pair tab, otherwise only the open-record page.
            return showPairTab?2:1;
        }
    }


    private class GestureListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 1 exists only when the pairing tab is shown, and pairRecordFragment is set by
            // instantiateItem by the time that page is selected.
            if(position == 1){
                pairRecordFragment.onForegroundResume();//尝试刷新配对页面的数据
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
