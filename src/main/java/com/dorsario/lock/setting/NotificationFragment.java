/*
 * Settings screen with one switch bound to the system-message notification preference in
 * `AppPreferences`. When the fragment attaches without a logged-in user, it starts the login
 * screen and finishes the host activity. The switch is seeded from the stored value, and every
 * later toggle is written straight back.
 */
package com.dorsario.lock.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;

public class NotificationFragment extends BaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private CommonListItemView noticeSwitchItem;

    /**
     * The login check runs on attach, before any view is inflated, so a logged-out user is sent to
     * login instead of seeing the setting.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        //检查是否已登录
        if (!UserSession.isLoggedIn(getContext())) {
            LoginFragment.startLogin(getContext());
            getActivity().finish();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflating with a null root means layout params on the layout's root element are not
        // resolved against `container`.
        View contentView = inflater.inflate(R.layout.fragment_notification, null);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        noticeSwitchItem =
            (CommonListItemView) view.findViewById(R.id.rl_setting_notification_notice);
        // The stored value is set before the listener is attached, so seeding the switch does not
        // trigger a write back to preferences.
        noticeSwitchItem.getSwitch().setCheckedImmediately(AppPreferences.isNotifySysMsg(getActivity()));

        //监听改变状态
        noticeSwitchItem.setOnCheckedChangeListener(this);
    }

    /**
     * Has no cases; the shown code registers this fragment only as a checked-change listener.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Persists each toggle as it happens; there is no separate save step.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setNotifySysMsg(getActivity(), isChecked);
    }
}
