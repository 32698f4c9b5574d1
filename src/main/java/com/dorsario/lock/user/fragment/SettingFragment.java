/*
 * Shows the settings screen: two notification switches, links to security, notify, privacy and
 * about pages, and a logout button visible only when logged in. Logout runs in steps: onClick
 * shows a confirm dialog, requestLogout clears the local session and broadcasts a UserInfo logout
 * event before calling the server, and onLogoutSuccess or onLogoutError records the pending logout
 * token and closes the activity. Other settings are saved to preferences, and the notification
 * setting is also sent to the server.
 */
package com.dorsario.lock.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.setting.AboutFragment;
import com.dorsario.lock.setting.NotifyFragment;
import com.dorsario.lock.setting.SecurityFragment;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.analytics.Analytics;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private CommonListItemView securityItem;

    private CommonListItemView notificationItem;

    private CommonListItemView privacyItem;

    private CommonListItemView aboutItem;

    private CommonListItemView notifyItem;

    private Button logoutButton;

    private CompoundButton.OnCheckedChangeListener notifyListener = SettingCheckListener.create(this);

    /**
     * The preference is written before the request starts, so it stays changed even if the server
     * call fails; errors reach onNotificationError.
     */
    final void onNotificationToggled(CompoundButton compoundButton, boolean isChecked) {

        // The server takes the flag as an int: checked sends 1, unchecked sends 0.
        int setting = isChecked ? 1 : 0;
        AppPreferences.setSettingDis(getContext(), isChecked);
        subscribe(ServiceManager.getInstance().getApiService().updateNotification(setting),
                SettingStaticCallback.getInstance(),
                SettingErrorHandler.create(this)
        );
    }

    /**
     * Opens this fragment in a TitleBarFragmentActivity titled with the settings string.
     */
    public static void open(Context context) {
        context.startActivity(TitleBarFragmentActivity.newIntent(context, context.getString(R.string.my_setting),
                null, SettingFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        bindViews(view);
    }

    public void bindViews(View view) {
        notificationItem = (CommonListItemView) view.findViewById(R.id.ll_setting_notification);
        securityItem = (CommonListItemView) view.findViewById(R.id.ll_setting_security);
        aboutItem = (CommonListItemView) view.findViewById(R.id.rl_setting_about);
        notifyItem = (CommonListItemView)view.findViewById(R.id.ll_setting_notify);
        privacyItem = (CommonListItemView)view.findViewById(R.id.ll_user_privacy);

        // The switch is set before its listener is attached below, so restoring the saved state
        // does not fire onSwitchToggled.
        notificationItem.getSwitch().setCheckedImmediately(AppPreferences.isNotifySysMsg(getActivity()));
        notificationItem.setOnCheckedChangeListener(SettingSwitchListener.create(this));

        logoutButton = (Button) view.findViewById(R.id.btn_setting_logout);

        securityItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        notifyItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        privacyItem.setOnClickListener(this);

        // The logout button shows only when a session exists.
        if(!UserSession.isLoggedIn(getContext())){
            logoutButton.setVisibility(View.GONE);
        }else{
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setText(getString(R.string.login_out));
        }
    }

    /**
     * Stores the system-message notification preference locally; no request is sent.
     */
    final void onSwitchToggled(CompoundButton compoundButton, boolean isChecked) {
        AppPreferences.setNotifySysMsg(getActivity(), isChecked);
    }

    /**
     * No-op sink for results that need no handling.
     */
    static void ignore(Object o) {}

    /**
     * Passes the failure to the base fragment's handleError; the preference written in
     * onNotificationToggled is left as is.
     */
    final void onNotificationError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_security:
                SecurityFragment.launch(getActivity());
                break;
            case R.id.ll_setting_notify:
                NotifyFragment.launch(getActivity());
                break;
            case R.id.ll_user_privacy:
                WebViewFragment.open(ServiceManager.staticBaseUrl + "/projects/xieyi/yinsizhengce.html",
                        getActivity());
                break;
            case R.id.rl_setting_about:
                AboutFragment.launch(getActivity());
                break;
            case R.id.btn_setting_logout:
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setTitle(getString(R.string.login_out_hint));
                dialog.setPositiveButton(R.string.ok, SettingClickListener.create(this));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
        }
    }

    /**
     * The token and user id are read before clearLoginState, so the values sent do not depend on
     * what clearing the session removes. The local logout happens before the server replies, so
     * the user is logged out on this device whatever the result.
     */
    final void requestLogout(View v) {
        String token = AppPreferences.getAccessToken(getContext());
        String userId = AppPreferences.getUserId(getContext());
        clearLoginState();
        showWaiting();
        subscribe(ServiceManager.getInstance().getApiService().logout(userId, token),
                SettingDataCallback.create(this),
                SettingErrorCallback.create(this, userId, token));
    }

    final void onLogoutSuccess(Object o) {
        // Success clears the pending logout token by storing an empty string.
        AppPreferences.setLogoutToken(getContext(), "");
        hideLoading();
        getActivity().finish();
    }

    final void onLogoutError(String userId, String token, Throwable e) {
        // Failure stores the pair as "userId:token", e.g. user "42" with token "abc" is saved as
        // "42:abc".
        AppPreferences.setLogoutToken(getContext(), userId + ":" + token);
        hideLoading();
        getActivity().finish();
    }

    /**
     * Posting a new UserInfo is the logout signal that MeFragment's LogoutEventAction subscription
     * reacts to.
     */
    private void clearLoginState() {
        UserSession.logout(getContext());
        EventBusHelper.getDefault().post(new UserInfo());
        Analytics.trackClick(TerminusApplication.getAppContext(), "Click_Logout");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 500 reopens the security screen; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 500:
                    SecurityFragment.launch(getActivity());
                    break;

            }
        }
    }
}
