/*
 * Settings screen with one switch bound to the `AppPreferences` flag read by `isUserTime`. If no
 * user is logged in when the fragment attaches, it starts the login screen and finishes the host
 * activity. The switch is seeded from the stored flag, and each toggle saves the new value with
 * `setUserTime`.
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

public class RecordFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private CommonListItemView recordLeaveItem;

    /**
     * The check runs on attach, ahead of view creation, so a logged-out user is redirected before
     * the switch is built.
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
        // A null root means layout params on the layout's root element are not resolved against
        // `container`.
        View contentView = inflater.inflate(R.layout.fragment_record, null);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        recordLeaveItem = (CommonListItemView) view.findViewById(R.id.rl_setting_record_leave);
        boolean isRecord = AppPreferences.isUserTime(getActivity());
        // Seeded before the listener is attached, so opening the screen does not trigger
        // `setUserTime`.
        recordLeaveItem.getSwitch().setCheckedImmediately(isRecord);

        //监听改变状态
        recordLeaveItem.setOnCheckedChangeListener(this);
    }

    /**
     * Has no cases; the fragment is registered only as a checked-change listener.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Stores every toggle straight away.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setUserTime(getActivity(), isChecked);
    }
}
