/*
 * Hosts a two-page pager for key synchronization, with an upload page at position 0 and a download
 * page at position 1. start puts the chosen direction into the arguments bundle under "upload" and
 * launches this fragment inside a TitleBarFragmentActivity. onViewCreated reads that flag, builds
 * the tab list, links the indicator to the pager and opens the matching page. The inner adapter
 * creates each page fragment the first time it is requested and stores it in the outer fields, so
 * later getItem calls return the same instance.
 */
package com.dorsario.lock.key;

import android.content.Context;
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
import java.util.List;

/**
 * 门锁同步
 */
public class KeySynchronizedFragment extends BaseFragment {
    /**
     * Cached page for position 0. It stays null until the adapter first asks for that position.
     */
    private KeyUploadFragment uploadFragment;
    private KeyDownloadFragment downloadFragment;

    /**
     * isUp is the only argument. onViewCreated maps true to page 0 and false to page 1.
     */
    public static void start(Context context,boolean isUp){
        Bundle bundle=new Bundle();
        bundle.putBoolean("upload",isUp);
        context.startActivity(
                TitleBarFragmentActivity.createIntent(context,context.getString(R.string.key_synchronize_title),
                        bundle,KeySynchronizedFragment.class)
        );
    }
    /**
     * Shorthand that opens the screen on the upload tab.
     */
    public static void startUpload(Context context){
        start(context,true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_synchronized,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is read without a null check, so the fragment relies on being launched
        // through start, which always supplies the bundle.
        boolean upload=getArguments().getBoolean("upload");
        final AppViewPager viewPager=(AppViewPager)view.findViewById(R.id.vp_key_synchronized);
        viewPager.setViewTouchMode(true);
        SimpleTitleIndicator indicator=(SimpleTitleIndicator)view.findViewById(R.id.pager_indicator);
        // Example: start(context,false) gives index 1, so both the indicator and the pager begin
        // on the download page.
        int index= upload?0:1;
        indicator.setupWithTabs(index,createTabs(),viewPager);
        // The pages are children of this fragment, so the adapter is given the child fragment
        // manager rather than the activity's manager.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(index);
    }
    private List<TabInfo> createTabs(){
        List<TabInfo> tabInfos=new ArrayList<>();
        tabInfos.add(new TabInfo(0,getString(R.string.key_synchronize_upload),null));
        tabInfos.add(new TabInfo(1,getString(R.string.key_synchronize_download),null));
        return tabInfos;
    }
    /**
     * getCount fixes the page count at two. Any position other than 0 or 1 makes getItem return
     * null.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            switch (position){
                case 0:
                    if (uploadFragment==null){
                        uploadFragment=new KeyUploadFragment();
                    }
                    fragment=uploadFragment;
                    break;
                case 1:
                    if (downloadFragment==null){
                        downloadFragment=new KeyDownloadFragment();
                    }
                    fragment=downloadFragment;
                    break;
                default:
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
