/*
 * Settings screen for the number password. A switch shows whether a hash is stored, and a row
 * opens the change flow. Turning the switch on starts SettingNumberPasswordFragment for a result,
 * first asking through a dialog when a gesture password exists. Turning it off clears the stored
 * hash and closes the screen. If the dialog is refused or dismissed, or the setting flow comes
 * back cancelled, resetSwitch flips the switch back without running the checked handler again.
 */
package com.dorsario.lock.setting.securitysetting.number.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;

/**
 * 设置页面
 */
public class NumberFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The two request codes for the setting flow. onActivityResult treats both the same way.
     */
    private static final int TO_SET_NUMBER_PASSWORD = 102;
    private static final int TO_SET_AGAIN = 103;

    private CommonListItemView settingSwitchItem;  // 设置条目
    private RelativeLayout modifyNumberItem; // 修改数字密码条目

    /**
     * Shows this fragment inside a TitleBarFragmentActivity titled with the number-password
     * string.
     */
    public static void start(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_number), null, NumberFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_number, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        settingSwitchItem = (CommonListItemView) view.findViewById(R.id.rl_setting_number);
        modifyNumberItem = (RelativeLayout) view.findViewById(R.id.rl_modify_number);

        modifyNumberItem.setOnClickListener(this);
        // The initial checked state is set before this fragment's listener is attached, so showing
        // the current state never reaches onCheckedChanged.
        settingSwitchItem.getSwitch().setCheckedImmediately(!TextUtils.isEmpty(AppPreferences.getNumberPassword(getContext())));
        settingSwitchItem.setOnCheckedChangeListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled setting flow means no hash was saved, so the switch the user turned on is
        // turned back off.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case TO_SET_NUMBER_PASSWORD:
                    resetSwitch();
                    break;
                case TO_SET_AGAIN:
                    resetSwitch();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_modify_number://修改数字密码
                // Changing the password is only offered when a hash is stored. Otherwise a toast
                // asks the user to set one first.
                String auth_sn = AppPreferences.getNumberPassword(getActivity());
                if (!TextUtils.isEmpty(auth_sn)) {
                    ModifyNumberPasswordFragment.start(getActivity());
                } else {
                    ToastUtils.show(getString(R.string.security_number_password_before), getActivity());
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == settingSwitchItem.getSwitch()) {
            if (isChecked) {
                // The dialog appears when a gesture password exists, because saving a number
                // password clears the stored gesture data.
                String gesturePassword = AppPreferences.getGesturePassword(getActivity());
                if (!TextUtils.isEmpty(gesturePassword)) {
                    CustomDialog mDialog = new CustomDialog(getActivity());
                    mDialog.setTitle(getString(R.string.security_number_setting));
                    mDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming starts the setting flow and then finishes this activity.
                            SettingNumberPasswordFragment.startForResult(NumberFragment.this, TO_SET_NUMBER_PASSWORD);
                            getActivity().finish();
                        }
                    });
                    mDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refusing the dialog puts the switch back to off.
                            resetSwitch();
                        }
                    });
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without a button does the same as cancel.
                            resetSwitch();
                        }
                    });
                    mDialog.show();
                } else {
                    SettingNumberPasswordFragment.startForResult(this, TO_SET_NUMBER_PASSWORD);
                }
            } else { // 取消数字密码
                // Turning the switch off clears the hash at once, with no check of the current
                // password.
                AppPreferences.clearNumberPassword(getActivity());
                ToastUtils.show(getContext().getString(R.string.security_number_cancel_success), getActivity());
                getActivity().finish();
            }
        }
    }


    // 重置开关的状态
    private void resetSwitch() {
        // The listener is detached during the flip. Otherwise an uncheck would run
        // onCheckedChanged, clear the password and finish the activity.
        settingSwitchItem.getSwitch().setOnCheckedChangeListener(null);
        settingSwitchItem.getSwitch().toggleImmediately();
        settingSwitchItem.getSwitch().setOnCheckedChangeListener(this);
    }
}
