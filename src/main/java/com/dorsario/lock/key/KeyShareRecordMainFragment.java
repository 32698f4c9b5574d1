/*
 * Shows the share records of one item in a guest/home two-tab pager, where the item is either a
 * building listing (ShareRecordPublicBean) or a personal lock (LockAuth). start packs the
 * Parcelable and an integer type into the activity arguments. onViewCreated installs the tabs and
 * ShareRecordPagerAdapter, reads the arguments, fills the header title and, for a building,
 * subscribes a house lookup by houseId with a callback that is given this fragment. onViewCreated
 * treats only type 1 as a building, while the adapter treats only type 0 as personal. rootView is
 * kept so the package-visible updateTrafficArea can reach the header views after onViewCreated has
 * returned.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.ShareRecordPublicBean;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LockAuth;

import java.util.ArrayList;

/**
 * 共享记录入口页
 */

public class KeyShareRecordMainFragment extends BaseFragment {

    private KeyPersonalVisitorShareFragment personalVisitorFragment;
    private KeyPersonalFamilyShareFragment personalFamilyFragment;
    private KeyPublicVisitorShareFragment publicVisitorFragment;
    private KeyPublicFamilyShareFragment publicFamilyFragment;

    private SimpleTitleIndicator titleIndicator;
    private AppViewPager viewPager;
    private View rootView;
    private Parcelable shareBean;
    private int shareType;

    /**
     * The bean must be a ShareRecordPublicBean when type is 1 and a LockAuth otherwise, because
     * onViewCreated casts it by type; KeyShareRecordProjectListFragment passes 1 and 0 to match.
     */
    public static void start(Context context, Parcelable bean,int type) {
        String startTitle = context.getString(R.string.key_share_record_title);
        Bundle args = new Bundle();
        args.putParcelable("extra.share_record_bean", bean);
        args.putInt("extra.share_type",type);
        Intent intent = TitleBarFragmentActivity.createIntent(context, startTitle, args, KeyShareRecordMainFragment.class);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_record_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (AppViewPager) view.findViewById(R.id.share_record_personal_vp);
        viewPager.setViewTouchMode(true);
        // Kept so updateTrafficArea, which takes no view, can look up the traffic-area text view.
        rootView=view;

        titleIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        titleIndicator.setupTabs(0, buildGuestTabs(), viewPager);
        viewPager.setAdapter(new ShareRecordPagerAdapter(getChildFragmentManager()));

        // getItem reads shareBean and shareType from these fields, so they must be set before the
        // pager builds its first page.
        shareBean = getArguments().getParcelable("extra.share_record_bean");
        shareType=getArguments().getInt("extra.share_type");
        // Any value other than 1 is cast to LockAuth, so a bean of the other class throws
        // ClassCastException here.
        if (shareType==1){
            ShareRecordPublicBean bean = (ShareRecordPublicBean) shareBean;
            //楼盘
            final TextView nameView = (TextView) view.findViewById(R.id.tv_building_name);
            nameView.setText(buildBuildingTitle(bean));
            //加载门锁信息
            loadHouse(bean.houseId);
        }
        else {
            // For a personal lock the header shows the alias, the traffic-area line is hidden
            // outright and no house lookup is made.
            LockAuth lockAuth=(LockAuth)shareBean;
            final TextView nameView = (TextView) view.findViewById(R.id.tv_building_name);
            nameView.setText(lockAuth.alias);
            final TextView textView=(TextView) view.findViewById(R.id.tv_traffic_area);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins village and house names with a hyphen, e.g. "Park" and "3-201" give "Park-3-201"; a
     * null field appears as the text "null" through string concatenation.
     */
    private String buildBuildingTitle(ShareRecordPublicBean bean){
        String nameBuilder = bean.villlageName +
                "-" +
                bean.houseName;
        return nameBuilder;
    }

    /**
     * KeyShareRecordMainSupplier builds the lookup for houseId, and the callback is created with
     * this fragment so it can reach its package-visible methods.
     */
    private void loadHouse(String houseId) {
        subscribeObservable(
                RequestHelper.toObservable(KeyShareRecordMainSupplier.create(houseId)),
                KeyShareRecordMainHouseCallback.create(this),
                null);
    }

    /**
     * Static, so it can be called without a fragment instance; it only delegates to the key
     * database for the house together with its keys.
     */
    static HouseBean findHouse(String id) {
        return LockKeyDatabase.getInstance().findHouseWithKeys(id);
    }

    /**
     * An empty label hides the traffic-area line; otherwise the label replaces its text and its
     * visibility is left unchanged.
     */
    final void updateTrafficArea(HouseBean houseBean) {
        String result = buildKeyLabel(houseBean);
        if (TextUtils.isEmpty(result)) {
            TextView textView = (TextView) rootView.findViewById(R.id.tv_traffic_area);
            textView.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) rootView.findViewById(R.id.tv_traffic_area);
            textView.setText(result);
        }
    }

    /**
     * Builds the key-info prefix followed by each key name in 【】 brackets separated by 、. For keys
     * A and B the loop yields prefix【A】、【B】、 and the trailing 、 is cut, giving prefix【A】、【B】. A
     * null house or null list gives an empty string; an empty list gives the bare prefix, which
     * updateTrafficArea still shows.
     */
    private String buildKeyLabel(HouseBean houseBean) {
        String result = "";
        if (houseBean != null && houseBean.keyBeanList != null) {
            result = getString(R.string.key_info_label);
            for (KeyBean key : houseBean.keyBeanList) {
                result = result + "【";
                result = result + key.name;
                result = result + "】";
                result = result + "、";
            }
            // The cut is skipped for an empty list, where no trailing separator was appended.
            if (houseBean.keyBeanList.size() > 0) {
                result = result.substring(0, result.length() - "、".length());
            }
        }
        return result;
    }

    /**
     * Guest comes first and home second, matching the adapter's order of visitor page at position
     * 0 and family page at position 1.
     */
    private ArrayList<TabInfo> buildGuestTabs() {
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(new TabInfo(0, getString(R.string.house_share_invite_cate_guest), null));
        tabs.add(new TabInfo(1, getString(R.string.house_share_invite_cate_home), null));
        return tabs;
    }
    private class ShareRecordPagerAdapter extends FragmentPagerAdapter {

        public ShareRecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page receives the same bean and type this fragment was started with.
            Bundle args = new Bundle();
            args.putParcelable("extra.share_record_bean",shareBean);
            args.putInt("extra.share_type",shareType);
            KeyShareRecordBaseFragment fragment = null;
            switch (position) {
                case 0:
                    // Only type 0 selects the personal pages; any other value, including 1,
                    // selects the public pages.
                    if (shareType == 0) {//个人
                        if (personalVisitorFragment == null) {
                            personalVisitorFragment = new KeyPersonalVisitorShareFragment();
                        }
                        personalVisitorFragment.setArguments(args);
                        fragment = personalVisitorFragment;
                    } else {//楼盘
                        if (publicVisitorFragment == null) {
                            publicVisitorFragment = new KeyPublicVisitorShareFragment();
                        }
                        publicVisitorFragment.setArguments(args);
                        fragment = publicVisitorFragment;
                    }
                    break;
                case 1:
                    if (shareType == 0) {//个人
                        if (personalFamilyFragment == null) {
                            personalFamilyFragment = new KeyPersonalFamilyShareFragment();
                        }
                        personalFamilyFragment.setArguments(args);
                        fragment = personalFamilyFragment;
                    } else {//楼盘
                        if (publicFamilyFragment == null) {
                            publicFamilyFragment = new KeyPublicFamilyShareFragment();
                        }
                        publicFamilyFragment.setArguments(args);
                        fragment = publicFamilyFragment;
                    }
                    break;
            }
            // Positions other than 0 and 1 would return null; getCount limits the pager to those
            // two.
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
