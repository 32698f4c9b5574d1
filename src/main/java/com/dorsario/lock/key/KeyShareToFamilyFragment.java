/*
 * Shows a screen for sharing either one personal key (key type 0) or a whole house's keys (key
 * type 1) with family members. start packs the type, key, village and house into arguments for a
 * title-bar host activity. onViewCreated reads them back, fills the header and sets up a two-page
 * pager of quick-share and QR pages. It also asks the server for the family list and posts it
 * sticky as a KeyFamilyListEvent, which the QR page subscribes to. A PhoneInfo event starts the
 * share request, routed by key type to the personal or house endpoint, and the result ends in a
 * dialog.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.BusEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.KeyFamilyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.results.PhoneInfo;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.lock.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class KeyShareToFamilyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 0 selects the personal-key flow and 1 the house flow. bindKeyInfo and loadFamilyMembers
     * treat any value other than 0 as house, while onKeyEvent ignores values other than 0 and 1.
     */
    private int keyType;

    private KeyBean keyBean;

    private VillageBean village;

    private HouseBean house;

    /**
     * Page instances are created lazily by TabPagerAdapter.getItem and cached here, so each page
     * gets its arguments only once.
     */
    private KeyShareToFamilyQuickFragment fragment;

    private KeyShareToFamilyQrFragment qRfragment;

    private TextView tvTitle;

    private TextView tvVillage;

    private TextView tvExpiredDate;

    private AppViewPager viewPager;

    /**
     * Holds at most three house key names, set only for house keys and passed to the QR page as
     * TA; it stays empty for personal keys.
     */
    private String keyNames = "";

    /**
     * Only the house share request is kept here so onDestroy can cancel it; the personal share
     * goes through the base class subscribe helper.
     */
    private Subscription shareSubscription;

    /**
     * The argument keys here must match the ones read back in onViewCreated and re-packed for the
     * child pages.
     */
    public static void start(Context context, int keyType, KeyBean keyBean, VillageBean village, HouseBean house) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra.key.type", keyType);
        bundle.putParcelable("extra.keys", keyBean);
        bundle.putParcelable("extra.villages", village);
        bundle.putParcelable("extra.houses", house);

        String title = context.getString(R.string.share_to_family);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, bundle,
                KeyShareToFamilyFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_share_to_family, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's title bar is hidden because this layout has its own header, whose back button
        // onClick handles.
        getTitleBar().setVisibility(View.GONE);

        viewPager = (AppViewPager) view.findViewById(R.id.vp_key_list);
        viewPager.setViewTouchMode(true);
        SimpleTitleIndicator tabIndicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        // The indicator starts on position 0 and is bound to the pager before the adapter is
        // attached.
        tabIndicator.setupTabs(0, buildTabs(), viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);
                // Selecting the second page hides any soft keyboard that is still open.
                if (pos == 1) {
                    DisplayUtils.hideKeyboardOfFocus(getActivity(), true);
                }

                String pageName = (pos == 0) ? "个人钥匙" : "公共钥匙";
                Analytics.onEvent(getContext(), "Click_Mykey", pageName);
            }
        });

        // Login is requested with code 202, and onActivityResult reloads the family list when it
        // succeeds. The rest of setup still runs meanwhile.
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLoginForResult(this, 202);
        }

        tvTitle = (TextView) view.findViewById(R.id.tv_village_name);
        tvVillage = (TextView) view.findViewById(R.id.tv_house_name);
        tvExpiredDate = (TextView) view.findViewById(R.id.tv_key_expire_time);
        view.findViewById(R.id.back).setOnClickListener(this);

        keyType = getArguments().getInt("extra.key.type");
        keyBean = getArguments().getParcelable("extra.keys");
        village = getArguments().getParcelable("extra.villages");
        house = getArguments().getParcelable("extra.houses");

        // getItem copies keyNames and the header texts into the QR page's arguments when that page
        // is first built, so bindKeyInfo must have filled them by then.
        subscribeEvents();
        bindKeyInfo();
        loadFamilyMembers(keyType);
    }

    private void subscribeEvents() {
        // Each PhoneInfo event received starts one share request.
        subscribeEvent(PhoneInfo.class, event -> onKeyEvent(event));
    }

    final void onKeyEvent(PhoneInfo event) {
        if (keyType == 0) {
            shareToPhone(event);
        } else if (keyType == 1) {
            shareToHouse(event);
        }
    }

    /**
     * When not logged in, this opens login and sends nothing; the event is not kept for a later
     * retry.
     */
    private void shareToPhone(PhoneInfo event) {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getActivity());
        } else {
            String dest = null;

            HashMap<String, String> map = new HashMap<>();
            // The destination is a one-entry JSON object that maps the contact number to the phone
            // number.
            map.put(event.getContactNumber(),event.getPhoneNumber());


            dest = GsonHolder.getGson().toJson(map);

            String sourceId = UserSession.getAccountId(getContext());

            // The request token is built from the key's MAC.
            String token = Utils.buildEncryptedPayload(getActivity(), keyBean.mac);

            Observable<String> observable = ServiceManager.getInstance()
                    .getDeviceService().shareKeyToFamily(sourceId,
                            dest,
                            event.getCountryCode(),
                            keyBean.id,
                            token,
                            keyBean.name,keyBean.type+"");

            // onShareSuccess hides this waiting indicator again.
            showWaiting();

            subscribe(observable, str -> onShareSuccess(str));

        }
    }

    /**
     * The response string is ignored, so any emitted value counts as success.
     */
    final void onShareSuccess(final String str) {
        hideLoading();
        NotificationHelper.showShareDialog(getActivity());
    }

    /**
     * Personal keys fill the header from keyBean; house keys fill it from village and house and
     * also build keyNames for the QR page.
     */
    private void bindKeyInfo() {
        if (keyType == 0) {
            bindPersonalKeyInfo();
        } else {
            bindHouseKeyInfo();
            keyNames = buildKeyNames();
        }
    }

    private void bindPersonalKeyInfo() {
        tvTitle.setText(keyBean.name);
        tvVillage.setVisibility(View.GONE);
        // authType 3 or the isTerminusKey flag shows the key as permanent. Otherwise the start and
        // end times, held in seconds, are multiplied by 1000 for formatDate.
        if (keyBean.authType == 3 || keyBean.isTerminusKey) {
            tvExpiredDate.setText(getString(R.string.receive_menu_key_end_time) + ":" + getString(R.string.share_record_tab_forever));
        } else {
            tvExpiredDate.setText(getString(R.string.receive_menu_key_end_time) + ":" + TimeUtils.formatDate(keyBean.startTime * 1000L) + "—" + TimeUtils.formatDate(keyBean.endTime * 1000L));
        }
    }

    private void bindHouseKeyInfo() {
        // If either is missing, the header keeps the layout's default text.
        if (village != null && house != null) {
            tvTitle.setText(village.cityName + "-" + village.name + "-" + house.floorName + "-" + house.name);
            String tail = "、";
            String names = getString(R.string.key_info_label);
            // Every name is wrapped in 【】 and followed by the separator, and the final separator
            // is cut off afterwards. Keys A and B give the label followed by 【A】、【B】.
            for (KeyBean keyItem : house.keyBeanList) {
                names += "【";
                names = names + keyItem.name;
                names += "】";
                names += tail;
            }

            // The size check keeps an empty list from cutting characters off the label itself.
            names = house.keyBeanList.size() > 0 ? names.substring(0, names.length() - tail.length()) : names;
            tvVillage.setText(names);

            bindHouseExpireTime();
        }
    }

    /**
     * Uses the same format as the header list but is capped at three names, with 等 appended when
     * more exist. Five keys give the label plus 【1】、【2】、【3】等. It also writes the result into
     * keyNames.
     */
    private String buildKeyNames() {
        if (house == null || house.keyBeanList == null || house.keyBeanList.size() == 0) {
            return "";
        }
        String names = getString(R.string.key_info_label);
        String tail = "、";
        for (int i = 0; i < house.keyBeanList.size(); i++) {
            KeyBean keyItem = house.keyBeanList.get(i);
            names += "【";
            names = names + keyItem.name;
            names += "】";
            names += tail;

            // The loop breaks after index 2, once the separator has been appended, so exactly
            // three names go in and the trailing separator is still removed below.
            if (i >= 2) {
                break;
            }
        }

        names = house.keyBeanList.size() > 0 ? names.substring(0, names.length() - tail.length()) : names;
        keyNames = names;
        keyNames = house.keyBeanList.size() > 3 ? keyNames + "等" : keyNames;
        return keyNames;
    }

    /**
     * HouseAuthType "0" shows the key as permanent. A CheckOutTime of zero or less together with a
     * positive IsLimitOpen on the first key shows that count of opens. Any other case formats
     * CheckOutTime, in seconds, as an end date. An empty or null key list leaves the text
     * unchanged.
     */
    private void bindHouseExpireTime() {
        if (house.keyBeanList != null && house.keyBeanList.size() != 0) {

            KeyBean keyBean = house.keyBeanList.get(0);
            if ("0".equals(house.HouseAuthType)) {
                tvExpiredDate.setText(getString(R.string.receive_menu_key_end_time) + "：" + getString(R.string.share_record_tab_forever));
            } else if (house.CheckOutTime <= 0 && keyBean.IsLimitOpen > 0) {
                tvExpiredDate.setText(getString(R.string.receive_menu_key_times) + "：" + keyBean.IsLimitOpen + "次");
            } else {
                tvExpiredDate.setText(getString(R.string.receive_menu_key_end_time) + ": " + TimeUtils.formatDate(house.CheckOutTime * 1000L) + "截止");
            }
        }
    }

    private void loadFamilyMembers(int keyType) {
        // Any earlier sticky list is dropped first, so a page that subscribes now doesn't receive
        // a list left over from before.
        EventBusHelper.getInstance().removeStickyEvent(KeyFamilyListEvent.class);
        Observable<List<KeyFamilyBean>> obs;
        // Personal keys are queried by key id and house keys by house id.
        if (keyType == 0) {
            obs = ServiceManager.getInstance().getDeviceService()
                    .getKeyFamilyMembers(keyBean.id);
        } else {
            obs = ServiceManager.getInstance().getDeviceService()
                    .getHouseFamilyMembers(house.id);
        }

        subscribe(obs, new Action1<List<KeyFamilyBean>>() {
            @Override
            public void call(List<KeyFamilyBean> keyFamilyBeans) {
                post(keyFamilyBeans);
            }

            public void post(List<KeyFamilyBean> obj) {
                EventBusHelper.getInstance().postSticky(new KeyFamilyListEvent(obj));
            }
        });
    }

    /**
     * Tab ids 0 and 1 match the pager positions handled in getItem.
     */
    private ArrayList<TabInfo> buildTabs() {
        ArrayList<TabInfo> TabInfos = new ArrayList<>();
        TabInfos.add(new TabInfo(0, getString(R.string.share_quickly), null));
        TabInfos.add(new TabInfo(1, getString(R.string.share_face_by_face), null));
        return TabInfos;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login under request code 202 reloads the list; a cancelled login
        // leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 202:
                    loadFamilyMembers(keyType);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Each page gets its arguments once, when first created; later calls return the cached
     * instance.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            KeyShareToFamilyBaseFragment fg = null;
            switch (position) {
                case 0:
                    if (fragment == null) {
                        fragment = new KeyShareToFamilyQuickFragment();
                        final Bundle args = new Bundle();

                        args.putInt("extra.key.type", keyType);
                        args.putParcelable("extra.keys", keyBean);
                        args.putParcelable("extra.houses", house);
                        args.putParcelable("extra.villages", village);

                        fragment.setArguments(args);
                    }
                    fg = fragment;
                    break;


                case 1:
                    if (qRfragment == null) {
                        qRfragment = new KeyShareToFamilyQrFragment();
                        final Bundle args = new Bundle();

                        args.putInt("extra.key.type", keyType);
                        args.putParcelable("extra.keys", keyBean);
                        args.putParcelable("extra.houses", house);
                        args.putParcelable("extra.villages", village);
                        // The QR page reads TA, KV and PN into keyNames, expiredDate and
                        // villageName. KV and PN are snapshots of the header text taken when the
                        // page is created.
                        args.putString("TA", keyNames);
                        args.putString("KV", tvExpiredDate.getText().toString());
                        args.putString("PN", tvTitle.getText().toString());
                        qRfragment.setArguments(args);
                    }
                    fg = qRfragment;
                    break;

                default:
                    break;
            }
            return fg;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Sends the contact map as the destination, along with the current user's phone, display name
     * and account id and the village, building and house ids and names.
     */
    private void shareToHouse(PhoneInfo event) {
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put(event.getContactNumber(), event.getPhoneNumber());


            String adminmobile = UserSession.getCurrentPhone(getContext());

            String accountId = UserSession.getAccountId(getContext());

            String userName = UserSession.getCurrentUser(getContext()).getName();

            // When the name is empty, the user's phone number is used instead.
            userName = TextUtils.isEmpty(userName) ? adminmobile : userName;

            String username = (TextUtils.isEmpty(userName)) ? adminmobile : userName;

            String dest = GsonHolder.getGson().toJson(map);

            showWaiting();

            // The request runs on the background scheduler and delivers on the main thread.
            // Success goes to onShareResult and failure to onShareError.
            shareSubscription = ServiceManager.getInstance().getDeviceService().shareHouseToFamily(
                    adminmobile,
                    username,
                    accountId,
                    dest,
                    event.getCountryCode(),
                    village.id, village.name,
                    house.buildingId, house.buildingName,
                    house.id, house.name,
                    house.name)
                    .subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onShareResult(result), error -> onShareError(error));

        }
    }

    final void onShareResult(ApiResponse<Object> result) {
        handleShareResult(result);
    }

    /**
     * Cancels a pending house share so its callbacks don't run against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * A TaskException with status -1 shows its desc in a plain alert. Every other error, including
     * ones that are not TaskException, goes to the base handleError.
     */
    final void onShareError(Throwable error) {
        hideLoading();
        if (error != null && error instanceof TaskException) {
            if (((TaskException) error).status == -1) {
                showAlert(getActivity(), ((TaskException) error).desc);
            } else {
                handleError(error);
            }
        } else {
            handleError(error);
        }

    }

    /**
     * isSuccess decides between the share dialog and an alert showing the server message.
     */
    private void handleShareResult(ApiResponse<Object> t) {
        hideLoading();
        if (t.isSuccess()) {
            NotificationHelper.showShareDialog(getActivity());
        } else {
            showAlert(getActivity(), t.message);
        }
    }

    /**
     * Neither back nor an outside touch cancels this alert; only its OK button closes it, and the
     * negative button is hidden.
     */
    public static void showAlert(final Activity activity, String message) {
        CustomDialog dg = new CustomDialog(activity);
        dg.setCanceledOnTouchOutside(false);
        dg.setCancelable(false);
        dg.setMessage(message);
        dg.setTitle(R.string.alert);
        dg.setPositiveButton(R.string.ok, v -> dismissAlert(dg, v));
        dg.setNegativeVisible(false);
        dg.show();
    }

    static void dismissAlert(CustomDialog dg, View v) {
        dg.dismiss();
    }

    /**
     * Carries the loaded family list from loadFamilyMembers to the QR page's subscriber.
     */
    public static class KeyFamilyListEvent implements BusEvent {
        public List<KeyFamilyBean> familyMembers;

        KeyFamilyListEvent(List<KeyFamilyBean> familyMembers) {
            this.familyMembers = familyMembers;
        }
    }

}
