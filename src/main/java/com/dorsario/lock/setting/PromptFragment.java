/*
 * Settings screen with one switch bound to the door-open prompt preference,
 * `AppPreferences.isPromptOpenDoor`. If no user is logged in when the fragment attaches, it starts
 * the login screen and finishes the host activity. The switch is seeded from the stored value, and
 * each toggle writes the new value back.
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

public class PromptFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener{

    private CommonListItemView promptLeaveItem;

    /**
     * The check runs before any view exists, so a logged-out user never reaches `initViews`.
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
        // With a null root, layout params on the layout's root element are not resolved against
        // `container`.
        View contentView = inflater.inflate(R.layout.fragment_prompt, null);
        return contentView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        promptLeaveItem = (CommonListItemView) view.findViewById(R.id.rl_setting_prompt_leave);
        boolean isOpenDoor = AppPreferences.isPromptOpenDoor(getActivity());
        // The listener is attached after seeding, so showing the stored state does not write it
        // back.
        promptLeaveItem.getSwitch().setCheckedImmediately(isOpenDoor);

        //监听改变状态
        promptLeaveItem.setOnCheckedChangeListener(this);
    }

    /**
     * Has no cases; only the checked-change listener is registered in the shown code.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Writes each change immediately, with no confirmation or batching.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPreferences.setPromptOpenDoor(getActivity(), isChecked);
    }
}
