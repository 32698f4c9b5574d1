/*
 * Hosts a two-page key list, with remote keys on the first page and local keys on the second, plus
 * a title-bar action that toggles a drop-down key management menu. onViewCreated reads the
 * starting page from the arguments, wires the indicator and pager, and subscribes to unread-count
 * events that refresh the tip icon. The pager adapter keeps the child fragments it creates in
 * fields so that onActivityResult can forward results to them: the QR scan result for request 8
 * and the login result for request 202. Menu clicks start the matching screens and then close the
 * popup.
 */
package com.dorsario.lock.key;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.tab.SimpleTitleIndicator;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.key.keychain.TargetKeySelectFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.event.UnreadCountEvent;

import java.util.ArrayList;

public class KeyListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by the pager adapter when it first builds each page, and null until then, so result
     * forwarding skips pages that were never created.
     */
    private KeyListLocalFragment localFragment;
    private KeyListRemoteFragment remoteFragment;
    /**
     * A new window is built on every opening; the field keeps it so a second tap on the title
     * action, a menu click or a tap on the content can dismiss that same window.
     */
    private PopupWindow keyManagePopup;
    /**
     * Assigned here in onViewCreated before updateTipsVisibility first runs, which reads it.
     */
    private ImageView tipsIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppTitleBar titleBar = getTitleBar();
        View titleView = View.inflate(getContext(),R.layout.title_bar_txt_right_tip,null);
        TextView actionView = (TextView) titleView.findViewById(R.id.title_bar_tv);
        actionView.setText(R.string.key_manage);
        tipsIcon = (ImageView) titleView.findViewById(R.id.iv_tips);
        titleBar.setRightView(titleView, this::showKeyManagePopup);

        // The arguments bundle must be present. key_kind is a page index: 0 opens the remote page
        // and 1 the local page, matching both the tab order and getItem, so the indicator and the
        // pager start on the same page.
        int kind = getArguments().getInt("key_kind", 0);
        AppViewPager vp = (AppViewPager) view.findViewById(R.id.vp_key_list);
        vp.setViewTouchMode(true);
        SimpleTitleIndicator indicator = (SimpleTitleIndicator) view.findViewById(R.id.pagerindicator);
        indicator.setup(kind, createTabs(), vp);
        // The adapter uses getChildFragmentManager(), so the tab fragments are held by this
        // fragment's own child manager.
        vp.setAdapter(new KeyListPagerAdapter(getChildFragmentManager()));
        vp.setCurrentItem(kind);

        registerEvent(UnreadCountEvent.class, this::onMessageEvent);
        updateTipsVisibility();
        // When the caller asks for login and no session exists, login starts for request 202; its
        // result comes back through onActivityResult, where the local page starts a refresh on
        // success.
        if (getArguments().getBoolean("key_kind_need_login", false)) {
            if (!UserSession.isLoggedIn(getContext()))
                LoginFragment.startLoginForResult(this, 202);
        }
    }

    private class KeyListPagerAdapter extends FragmentPagerAdapter {

        public KeyListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment f = null;
            switch (i) {
                // Position 1 is the local list and position 0 the remote list; a getCount of 2
                // keeps any other index out of reach.
                case 1:
                    if (localFragment != null)
                        f = localFragment;
                    else
                        f = localFragment = new KeyListLocalFragment();
                    break;
                case 0:
                    if (remoteFragment !=null)
                        f = remoteFragment;
                    else
                        f = remoteFragment = new KeyListRemoteFragment();
                    break;
            }

            return f;
        }

        public int getCount() {
            return 2;
        }

    }

    /**
     * Tab order mirrors the adapter positions, with remote first and local second, while the ids
     * given to TabInfo are 1 and 0, the reverse of those positions.
     */
    private ArrayList<TabInfo> createTabs() {
        ArrayList<TabInfo> tabs=new ArrayList<TabInfo>();
        tabs.add(new TabInfo(1,getString(R.string.key_list_tab_remote), null));
        tabs.add(new TabInfo(0,getString(R.string.key_list_tab_local), null));
        return tabs;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 8 is the QR scan started from the popup menu, and only the local page handles
        // it.
        if (requestCode == 8) {
            if (localFragment != null)
                localFragment.onActivityResult(requestCode, resultCode, data);

            return;
        }

        // Every other request code, such as 202 from login, goes to each page that exists.
        if (localFragment != null)
            localFragment.onActivityResult(requestCode,resultCode,data);

        if (remoteFragment != null)
            remoteFragment.onActivityResult(requestCode,resultCode, data);
    }

    /**
     * 显示密钥管理pop
     */
    final void showKeyManagePopup(View v){
        // Acts as a toggle: a tap while the popup is showing only closes it.
        if (keyManagePopup != null && keyManagePopup.isShowing()) {
            keyManagePopup.dismiss();
            return;
        }

        // 加载pop视图
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ppw_key_manage, null);
        contentView.findViewById(R.id.key_manage_ppw_tv_apply).setOnClickListener(this);
        contentView.findViewById(R.id.key_manage_ppw_ll_receive).setOnClickListener(this);
        contentView.findViewById(R.id.key_manage_ppw_tv_add).setOnClickListener(this);
        contentView.findViewById(R.id.key_manage_ppw_tv_qrcode).setOnClickListener(this);
        contentView.findViewById(R.id.key_manage_ppw_tv_key_chain).setOnClickListener(this);
        // Apply, receive and key chain are hidden, so only add device and scan QR can be reached,
        // even though all five have listeners.
        contentView.findViewById(R.id.key_manage_ppw_tv_apply).setVisibility(View.GONE);
        contentView.findViewById(R.id.key_manage_ppw_ll_receive).setVisibility(View.GONE);
        contentView.findViewById(R.id.key_manage_ppw_tv_key_chain).setVisibility(View.GONE);
        // The popup's tip icon follows the same preference as the title-bar icon but is only ever
        // made visible here; the freshly inflated layout decides its other state.
        if(AppPreferences.hasApplyKey(getContext())){
            contentView.findViewById(R.id.iv_tips).setVisibility(View.VISIBLE);
        }

        // 创建PopupWindow实例
        keyManagePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        keyManagePopup.setTouchable(true);
        keyManagePopup.setFocusable(true);
        keyManagePopup.setOutsideTouchable(true);
        // A background drawable, here fully transparent, is set together with outside touchable so
        // that touching outside the popup dismisses it.
        keyManagePopup.setBackgroundDrawable(new ColorDrawable(0x0));
        // Taps on the popup content outside any menu item close the popup.
        contentView.setOnClickListener(this::dismissKeyManagePopup);

        // 显示PopupWindow
        keyManagePopup.showAsDropDown(v);
    }

    /**
     * 隐藏密钥管理pop
     */
    final void dismissKeyManagePopup(View v){
        // Registered as a listener only after keyManagePopup has been created, so the field is set
        // here.
        keyManagePopup.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Apply and receive need a signed-in user and open login otherwise; the QR scan uses
        // request 8, which onActivityResult routes to the local page.
        switch (view.getId()){
            case R.id.key_manage_ppw_tv_apply://申请密钥
                if(UserSession.isLoggedIn(getContext())){
                    KeyApplyFragment.start(getContext());
                    Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "申请钥匙");
                }
                else {
                    LoginFragment.startLogin(getContext());
                }
                break;
            case R.id.key_manage_ppw_tv_add://添加设备
                SearchDeviceFragment.start(getContext());
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "设备配对");
                break;
            case R.id.key_manage_ppw_tv_qrcode://扫描二维码
                QrcodeScannerActivity.startForResult(this, 8);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "扫码配对");
                break;
            case R.id.key_manage_ppw_ll_receive://领取密钥
                if(UserSession.isLoggedIn(getContext())){
                    KeyRemoteReceivingManagerFragment.launch(getContext());
                    Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "领取钥匙");
                }
                else {
                    LoginFragment.startLogin(getContext());
                }
                break;
            case R.id.key_manage_ppw_tv_key_chain:
                TargetKeySelectFragment.launch(getContext());
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "拷贝钥匙");
                break;
        }
        // Every click closes the menu, including one that led to the login screen.
        if (keyManagePopup != null && keyManagePopup.isShowing()) {
            keyManagePopup.dismiss();
        }
    }

    void onMessageEvent(UnreadCountEvent event){
        if(event.type == 2){
            updateTipsVisibility();
        }
    }

    private void updateTipsVisibility() {
        boolean hasApplyKey = AppPreferences.hasApplyKey(getContext());
        tipsIcon.setVisibility(hasApplyKey ? View.VISIBLE : View.GONE);
    }
}
