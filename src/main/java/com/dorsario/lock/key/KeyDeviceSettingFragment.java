/*
 * Settings screen for one key, opened with the key in the arguments bundle. onClick leads to
 * renaming, changing the pair password, factory reset, fingerprint management and firmware
 * upgrade. A rename comes back through onActivityResult under requestCode; the new name is written
 * to the key databases and announced with a KeyErrorResult event. Factory reset goes through two
 * dialogs, checks for a six-digit code and for Bluetooth, then calls factoryReset with
 * KeyDeviceSettingFragment$1 as the callback. The upgrade check sets the upgrade mode in the
 * background, then opens the BLE or classic upgrade activity.
 */
package com.dorsario.lock.key;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.fingerprint.IdentityVerifyFragment;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.util.FirmwareUtils;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.sample.firmware.ClassicFmUpdateActivity;

/**
 * 功能设置界面
 */
public class KeyDeviceSettingFragment extends BaseFragment implements View.OnClickListener {
    //锁具对象
    KeyBean keyBean;

    /**
     * Tags the rename request so that onActivityResult handles only results from that launch.
     */
    private final int requestCode = 101;


    /**
     * 进入锁具设置
     */
    public static void start(Context context, KeyBean keyBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.key_bean", keyBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, "", bundle, KeyDeviceSettingFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_device_setting, container, false);
    }

    @Override
    @TargetApi(16)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleBar().setTitle("功能设置");
        // Read from the bundle written by start; every click handler below uses it.
        keyBean = getArguments().getParcelable("extra.key_bean");
        //修改名称
        view.findViewById(R.id.view_modify_name).setOnClickListener(this);
        //修改配对密码
        view.findViewById(R.id.view_modify_pair_pwd).setOnClickListener(this);
        //恢复出厂设置
        view.findViewById(R.id.view_rfs).setOnClickListener(this);
        //指纹管理
        view.findViewById(R.id.view_finger_print).setOnClickListener(this);
        //更新一下门锁固件
        view.findViewById(R.id.view_upgrade).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_modify_name: {
                // Launched with this fragment so the result comes back to onActivityResult with
                // requestCode.
                KeyModifyNameFragment.launch(this, keyBean.name, requestCode);
                break;
            }
            case R.id.view_modify_pair_pwd: {
                KeyUpdatePairPasswordFragment.start(getContext(), keyBean);
                break;
            }
            case R.id.view_rfs: {
                showResetDialog();
                break;
            }
            case R.id.view_finger_print: {
                IdentityVerifyFragment.start(getContext(), keyBean.mac, 1);
                // Also logs an analytics event for the fingerprint entry.
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "指纹管理");
                break;
            }
            case R.id.view_upgrade: {
                startUpgradeCheck();
            }
        }
    }

    /**
     * 检查门锁是否可升级
     */
    private void startUpgradeCheck() {
        showWaiting();

        // Decided before the background work, so the same value chooses both the upgrade mode and
        // the activity to open.
        final boolean isBle = Utils.isInBleNameList(getActivity(), keyBean.mac);
        // setUpgradeMode runs in the background, and its result or exception goes to
        // onUpgradeReady or onUpgradeError.
        runInBackground(() -> setUpgradeMode(isBle),
                result -> onUpgradeReady(isBle, result),
                t -> onUpgradeError(t));
    }

    /**
     * 设置门锁升级模式
     */
    final Boolean setUpgradeMode(boolean isBle) throws Exception {
        // Mode 2 is used for a device in the BLE name list, otherwise mode 1.
        FirmwareUtils.setUpgradeMode(getActivity(), isBle ? 2 : 1);
        return true;
    }

    /**
     * 成功进入升级模式
     */
    final void onUpgradeReady(boolean isBle, Boolean aBoolean) {
        // The returned Boolean is not checked; reaching this point means setUpgradeMode did not
        // throw.
        hideProgress();

        if (isBle) {
            Intent intent = new Intent(getActivity(), BleFwUpgradleActivity.class);
            intent.putExtra("mac", keyBean.mac);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ClassicFmUpdateActivity.class);
            intent.putExtra(ClassicFmUpdateActivity.EXTRA_MAC, keyBean.mac);
            startActivity(intent);
        }
    }

    final void onUpgradeError(Throwable t) {
        hideProgress();
        // The exception message is shown as it is.
        ToastUtils.show(t.getMessage(), getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            String newName = data.getStringExtra("extra.content");
            // Names are cut to 10 characters, so a 12-character name keeps its first 10. An empty
            // name is ignored below.
            if (newName.length() > 10) {
                newName = newName.substring(0, 10);
            }
            if (!TextUtils.isEmpty(newName)) {
                keyBean.name = newName;
                // The library key database is updated only for keys flagged isTerminusKey; the
                // local database is always renamed by id.
                if (keyBean.isTerminusKey) {
                    KeyDatabase.getInstance(getContext()).updateKeyName(keyBean.mac, newName);
                }
                LockKeyDatabase.getInstance().renameKey(keyBean.id, newName);
                KeyErrorResult keyErrorResult = new KeyErrorResult();
                EventBusHelper.getInstance().post(keyErrorResult);
            }
        }
    }

    private void showResetDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_reset_hint_title);
        dialog.setMessage(R.string.key_reset_hint_confirm);
        dialog.setPositiveButton(0, v -> onResetConfirm(v));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    /**
     * 重置确认对话框按钮点击事件
     */
    final void onResetConfirm(View v) {
        showResetPasswordDialog();
    }

    /**
     * 输入重置密码对话框
     */
    private void showResetPasswordDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_menu_reset);
        // Type 0 gets a different message, but the input is the same for both types.
        if (keyBean.type == 0) {
            dialog.setMessage(R.string.key_hint_specification);
        } else {
            dialog.setMessage(R.string.key_auto_reset_summary);
        }
        // Input is limited to six characters on a number keyboard, which matches the check in
        // resetPassword.
        dialog.setInput(getString(R.string.key_reset_edit_hint), 6);
        dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setPositiveButton(0, v -> onResetPasswordConfirm(dialog, v));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    final void onResetPasswordConfirm(CustomDialog dialog, View v) {
        // Trimmed before the check so that leading or trailing spaces don't fail the digit test.
        String password = dialog.getInputText().trim();
        resetPassword(password);
    }

    private void resetPassword(String password) {
        // Exactly six digits are required: "123456" passes, while "12345" or "12a456" show the
        // error toast.
        if (!TextUtils.isEmpty(password) && password.matches("\\d{6}")) {
            if (!OpenDoorChecker.isBluetoothEnabled()) {
                // If Bluetooth is off the reset is not sent; the user is asked to
                // enable it and must confirm again.
                OpenDoorChecker.showBluetoothDialog(getActivity());
            } else {
                // The callback hides the progress in either outcome.
                showProgress(getString(R.string.key_hint_resetting));
                LockManager.getInstance(getContext())
                        .factoryReset(keyBean.mac, password, new KeyDeviceSettingFragment$1(this));
            }
        } else {
            ToastUtils.show(getString(R.string.key_error_password_error), getContext());
        }
    }
}
