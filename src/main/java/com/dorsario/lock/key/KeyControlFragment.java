/*
 * Lock control screen for a single key. launch passes the KeyBean in the arguments. onViewCreated
 * reads the key and looks up the paired lock record in KeyDatabase by its mac, backing out if
 * either is missing. It then shows or hides menu rows from the key type, the lock's admin
 * permission, its remote flag and the key's NFC and fingerprint support. onClick sends rows to
 * other screens. Renaming returns through onActivityResult, while delete and reset go through
 * CustomDialog chains that remove the key from the databases and post KeyErrorResult. onResume
 * refreshes the battery icon, and onDestroy cancels the lock connection for the mac.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.fingerprint.IdentityVerifyFragment;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.ConnectModeHelper;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.sample.firmware.ClassicFmUpdateActivity;

/**
 * 锁控制界面
 */
public class KeyControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Only assigned once both lookups in onViewCreated succeed, which is why onResume null-checks
     * it.
     */
    private ImageView batteryView;
    private CommonListItemView lockTypeItem;
    private CommonListItemView macItem;
    private CommonListItemView nameItem;

    private AppTitleBar titleBar;

    /**
     * The paired lock record found by key.mac. It stays null when the lookup fails, and onResume
     * and onDestroy both guard on that.
     */
    private PairLockResponse lockDevice;
    /**
     * Ties the rename editor's result to onActivityResult. That method's parameter has the same
     * name, so the check there reads this.requestCode.
     */
    private final int requestCode = 101;

    /**
     * Filled from the arguments in onViewCreated, not in onCreate.
     */
    KeyBean key = null;

    /**
     * key must be non-null here, since its name is read for the title before the bundle is built.
     */
    public static void launch(Fragment fragment, KeyBean key) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_key", key);

        Context context = fragment.getContext();
        Intent intent = TitleBarFragmentActivity.createIntent(context, key.name, bundle, KeyControlFragment.class);
        fragment.startActivity(intent);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_control, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The delete button is registered before the null checks below, so it is set even when the
        // screen is about to close.
        key = getArguments().getParcelable("extra_key");
        titleBar = getTitleBar();

        titleBar.setRightImageButton(R.drawable.ic_key_delete, new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // A missing key or lock record backs out right away and returns, leaving the views and
        // lockDevice unset.
        if (key == null) {
            getActivity().onBackPressed();
            return;
        }
        lockDevice = KeyDatabase.getInstance(getContext()).findById(key.mac);
        if (lockDevice == null) {
            getActivity().onBackPressed();
            return;
        }
        batteryView = (ImageView) view.findViewById(R.id.key_control_iv_battery);

        view.findViewById(R.id.key_control_ll_update_name).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_update_password).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_update_open_password).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_used_record).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_user_manage).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_device_info).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_temp_pwd).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_open_door_logs).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_share_record).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_reset).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_qrcode).setOnClickListener(this);
        view.findViewById(R.id.key_control_btn_share).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_create_launcher).setOnClickListener(this);

        view.findViewById(R.id.key_control_ll_fingerprint_manage).setOnClickListener(this);
        view.findViewById(R.id.key_control_ll_card_manager).setOnClickListener(this);

        nameItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_name);
        // Names longer than 10 characters show only their first 10, the same limit the rename
        // editor uses. A 12-character name loses its last 2 characters.
        String sub = key.name;
        if (key.name.length() > 10) {
            sub = key.name.substring(0, 10);
        }
        nameItem.setRightText(sub);

        lockTypeItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_lock_type);
        // The numeric lock type is passed as a string to get its display name.
        lockTypeItem.setRightText(Utils.getDeviceTypeName(String.valueOf(lockDevice.getType()), getContext()));

        macItem = (CommonListItemView) view.findViewById(R.id.key_control_rl_mac);

        // There are three branches. Type 10 is one, types 6, 5, 9, 97, 11 and 8 are another, and
        // types 0 and 13 fall to the else branch. Any other type changes nothing here, and only
        // the admin block below applies to it.
        if (key.type != 0 && 13 != key.type) {
            if (10 == key.type) {
                if (lockDevice.hasAdminPermission()) {
                    // An admin of a type-10 key gets share, share record, password change, reset
                    // and used record. The used-record detail text is hidden.
                    view.findViewById(R.id.key_control_btn_share).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_share_record).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_update_password).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_reset).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.VISIBLE);
                    ((CommonListItemView) view.findViewById(R.id.key_control_cv_used_record)).setDetailTextVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.GONE);
                }
            } else if (6 == key.type || 5 == key.type || 9 == key.type || 97 == key.type
                || 11 == key.type || 8 == key.type) {
                // These types always hide the share button and the battery row, with or without
                // admin permission.
                view.findViewById(R.id.key_control_btn_share).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_battery).setVisibility(View.GONE);

                ((CommonListItemView) view.findViewById(R.id.key_control_cv_used_record)).setDetailTextVisibility(View.GONE);
                if (6 != key.type && 9 == key.type) {
                }

                // An admin also sees the MAC row, filled with key.mac.
                if (lockDevice.hasAdminPermission()) {
                    view.findViewById(R.id.key_control_ll_mac).setVisibility(View.VISIBLE);
                    macItem.setRightText(key.mac);
                    view.findViewById(R.id.key_control_ll_update_password).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_reset).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.GONE);
                    if (5 == key.type) {
                    }
                }
            }
        } else {
            // For types 0 and 13, an admin gets share, password change, reset, share record and
            // device info. Non-admins lose used record, fingerprint and card management.
            if (lockDevice.hasAdminPermission()) {
                view.findViewById(R.id.key_control_btn_share).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_update_password).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_reset).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_share_record).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_device_info).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_fingerprint_manage).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_card_manager).setVisibility(View.GONE);
            }
            // Type 13 hides share and share record even for an admin, overriding the admin branch
            // just above.
            if (13 == key.type) {
                view.findViewById(R.id.key_control_btn_share).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_share_record).setVisibility(View.GONE);
            }
        }
        // This block runs after the type branches, so it overrides them. For an admin, card and
        // fingerprint rows follow the key's support. A remote-enabled lock shows user management
        // and open-door logs and hides used record; without remote it is the reverse. Example: an
        // admin type-10 key with remote on sets used record visible above, then hides it here. A
        // non-admin always ends with used record hidden.
        if (lockDevice.hasAdminPermission()) {
            if (key.isSupportNfcOpen()) {
                view.findViewById(R.id.key_control_ll_card_manager).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.key_control_ll_card_manager).setVisibility(View.GONE);
            }
            if (key.isSupportFinger()) {
                view.findViewById(R.id.key_control_ll_fingerprint_manage).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.key_control_ll_fingerprint_manage).setVisibility(View.GONE);
            }
            if (lockDevice.isRemoteEnabled()) {
                view.findViewById(R.id.key_control_ll_user_manage).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_open_door_logs).setVisibility(View.VISIBLE);
                view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.key_control_ll_user_manage).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_open_door_logs).setVisibility(View.GONE);
                view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.VISIBLE);
            }
        } else {
            view.findViewById(R.id.key_control_ll_used_record).setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the battery icon from the stored lock record on every resume when one was found.
     */
    @Override public void onResume() {
        super.onResume();
        // Both are null when a lookup failed, since the view setup returned before assigning them.
        if (lockDevice != null && batteryView != null) {
            updateBattery(batteryView, lockDevice);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.key_control_ll_qrcode:
                KeyQrcodeFragment.launch(getActivity(), key);
                break;

            // Opens the text editor capped at 10 characters with the current name. Its result
            // comes back to onActivityResult under requestCode.
            case R.id.key_control_ll_update_name:
                SingleEditorFragment.startForResultWithLength(getString(R.string.key_menu_name), 10,
                    key.name, this, requestCode);
                break;
            case R.id.key_control_ll_update_password:
                KeyUpdatePairPasswordFragment.start(getContext(), key);
                break;
            case R.id.key_control_ll_create_launcher:
                KeyShortcutHelper.createKeyShortcut(getContext(), key);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Pass_Shortcut", "点击创建");
                break;
            case R.id.key_control_ll_update_open_password:
                KeyUpdateOpenPasswordFragment.start(getContext(), key);
                break;
            case R.id.key_control_ll_used_record:
                KeyUsedRecordFragment.launch(getContext(), key.mac);
                break;
            case R.id.key_control_ll_device_info:
                KeyDeviceInfoFragment.start(getContext(), lockDevice, key);
                break;
            case R.id.key_control_ll_share_record:
                // The share record needs a session. Without one, the user gets a toast and is sent
                // to login instead.
                if (UserSession.isLoggedIn(getContext())) {
                    KeyShareRecordFragment.start(getContext(), key.id, 0);
                } else {
                    ToastUtils.show(getString(R.string.please_login_first), getContext());
                    LoginFragment.startLogin(getContext());
                }
                break;
            // Shows a waiting state and checks the BLE name list on the UI thread. It then runs
            // toggleMode in the background; openUpgradeActivity or onUpgradeError follows, and
            // each hides the loader.
            case R.id.key_control_ll_firmware_update:
                showWaiting();
                final boolean inBleList = Utils.isInBleNameList(getActivity(), key.mac);
                runInBackground(() -> toggleMode(inBleList),
                        result -> openUpgradeActivity(inBleList, result),
                        this::onUpgradeError);
                break;
            case R.id.key_control_ll_reset:
                //重置锁
                showResetDialog();
                break;
            case R.id.key_control_ll_fingerprint_manage:
                IdentityVerifyFragment.start(getContext(), key.mac, 1);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "指纹管理");
                break;
            case R.id.key_control_ll_card_manager:
                IdentityVerifyFragment.start(getContext(), key.mac, 2);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "制卡管理");
                break;
            case R.id.key_control_btn_share:
                //分享钥匙
                KeyShareFragment.launch(getContext(), key);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Mykey", "个人钥匙分享");
                break;
        }
    }

    /**
     * Sets connection mode 2 when the mac is in the BLE name list and 1 otherwise. The returned
     * true only signals success to the background runner.
     */
    final Boolean toggleMode(boolean b) throws Exception {
        ConnectModeHelper.setMode(getActivity(), b ? 2 : 1);
        return true;
    }

    /**
     * Picks the upgrade activity by bBle, and both receive key.mac. The Boolean result from
     * toggleMode is not read.
     */
    void openUpgradeActivity(boolean bBle, Boolean last) {
        hideLoading();
        if (bBle) {
            Intent intent = new Intent(getActivity(), BleFwUpgradleActivity.class);
            intent.putExtra("mac", key.mac);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ClassicFmUpdateActivity.class);
            intent.putExtra(ClassicFmUpdateActivity.EXTRA_MAC, key.mac);
            startActivity(intent);
        }
    }

    final void onUpgradeError(Throwable e) {
        hideLoading();
        ToastUtils.show(e.getMessage(), getContext());
    }

    /**
     * Only a RESULT_OK answer for this fragment's request code is handled. A new name is cut to 10
     * characters, and an empty name changes nothing. Otherwise the key object, title, name row and
     * databases are updated. The KeyDatabase name only changes for isTerminusKey keys, while
     * LockKeyDatabase is always renamed. A KeyErrorResult is then posted on the event bus.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            // Assumes an OK result always carries the "extra.content" string; newName is
            // dereferenced without a null check.
            String newName = data.getStringExtra("extra.content");
            if (newName.length() > 10) {
                newName = newName.substring(0, 10);
            }
            if (!TextUtils.isEmpty(newName)) {
                key.name = newName;
                titleBar.setTitle(newName);
                nameItem.setRightText(newName);
                if (key.isTerminusKey) {
                    KeyDatabase.getInstance(getContext()).updateKeyName(key.mac, newName);
                }
                LockKeyDatabase.getInstance().renameKey(key.id, newName);
                EventBusHelper.getInstance().post(new KeyErrorResult());
            }
        }
    }

    /**
     * The positive button leads to onDeleteConfirmed, and the negative button has no listener.
     */
    private void showDeleteDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_hint_delete);

        dialog.setPositiveButton(0, this::onDeleteConfirmed);
        dialog.setNegativeButton(0, null);

        dialog.show();
    }

    /**
     * The lock record is removed only for isTerminusKey keys, but the key row in LockKeyDatabase
     * is always removed. Then the event is posted, the home-screen shortcut removed and the host
     * activity finished.
     */
    final void onDeleteConfirmed(View v) {
        if (key.isTerminusKey) {
            KeyDatabase.getInstance(getContext()).deleteById(key.mac);
        }

        LockKeyDatabase.getInstance().deleteKeyById(key.id);
        EventBusHelper.getInstance().post(new KeyErrorResult());
        KeyShortcutHelper.removeKeyShortcut(getContext(), key);
        getActivity().finish();
    }

    /**
     * Reset takes two dialogs: this confirmation, then the password input from onResetConfirmed.
     */
    private void showResetDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_reset_hint_title);
        dialog.setMessageRes(R.string.key_reset_hint_confirm);

        dialog.setPositiveButton(0, this::onResetConfirmed);
        dialog.setNegativeButton(0, null);

        dialog.show();
    }

    final void onResetConfirmed(View v) {
        showResetInputDialog();
    }

    private void showResetInputDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_menu_reset);
        // Type-0 keys get a different explanatory message; the input step is the same for all
        // types.
        if (key.type == 0) {
            dialog.setMessageRes(R.string.key_hint_specification);
        } else {
            dialog.setMessageRes(R.string.key_auto_reset_summary);
        }
        // Input is capped at 6 characters with a numeric keyboard. resetPassword still checks the
        // exact format.
        dialog.setInput(getString(R.string.key_reset_edit_hint), 6);
        dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        dialog.setPositiveButton(0, v -> onResetInput(dialog, v));
        dialog.setNegativeButton(0, null);

        dialog.show();
    }

    void onResetInput(CustomDialog dialog, View v) {
        resetPassword(dialog.getInputText().trim());
    }

    /**
     * Checks run in order. The password must be exactly six digits, so "12345" or "12a456" shows
     * an error and "123456" passes. Bluetooth must then be on, or its dialog is shown. Only then
     * does the factory reset start, with a loading indicator.
     */
    private void resetPassword(String password) {
        if (TextUtils.isEmpty(password) || !password.matches("\\d{6}")) {
            ToastUtils.show(getString(R.string.key_error_password_error), getContext());
        } else if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(getActivity());
        } else {
            showLoading(getString(R.string.key_hint_resetting));
            LockManager.getInstance(getContext()).factoryReset(key.mac, password, new LockCallback() {
                // Results are re-posted to the UI thread through the activity. If the fragment is
                // detached and has no activity, the result is dropped.
                @Override public void onResponse(LockResult response) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> onResetSuccess());
                    }
                }

                // On success the key row is deleted from LockKeyDatabase, KeyErrorResult is posted
                // and the screen backs out.
                final void onResetSuccess() {
                    hideLoading();
                    showToast(R.string.key_hint_reset_success);
                    LockKeyDatabase.getInstance().deleteKeyById(key.id);
                    EventBusHelper.getInstance().post(new KeyErrorResult());
                    getActivity().onBackPressed();
                }

                @Override public void onError(int error) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> onResetError(error));
                    }
                }

                // The error code is turned into a readable message by LockResult.
                final void onResetError(int error) {
                    hideLoading();
                    ToastUtils.show(LockResult.getErrorMessage(getContext(), error), getContext());
                }
            });
        }
    }

    /**
     * Battery code 1 maps to the high drawable, 3 to middle, 5 to low and 9 to none. Any other
     * code, such as 2, uses the low drawable.
     */
    private void updateBattery(ImageView batteryView, PairLockResponse device) {
        int battery = device.getBattery();
        switch (battery) {
            case 1:
                batteryView.setBackgroundResource(R.drawable.anim_battery_high);
                break;
            case 3:
                batteryView.setBackgroundResource(R.drawable.anim_battery_middle);
                break;
            case 5:
                batteryView.setBackgroundResource(R.drawable.anim_battery_low);
                break;

            case 9:
                batteryView.setBackgroundResource(R.drawable.anim_battery_none);
                break;
            default:
                batteryView.setBackgroundResource(R.drawable.anim_battery_low);
                break;
        }

        // Starts the animation only when the background resource turned out to be an
        // AnimationDrawable.
        Drawable drawable = batteryView.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
        }
    }

    final void showToast(int resId) {
        String text = getString(resId);
        ToastUtils.show(text, getContext());
    }

    /**
     * Cancels any open connection to this lock before destruction. This is skipped when the lock
     * lookup failed and lockDevice is null.
     */
    @Override public void onDestroy() {
        if (lockDevice != null) {
            LockManager.getInstance(getActivity()).cancelConnection(lockDevice.getMac());
        }

        super.onDestroy();
    }

}
