/*
 * Runs the pairing screen for one Bluetooth lock. The device comes in through the arguments, and
 * the form fields and admin dialog supply the passwords and the isAdmin flag. submitPairing checks
 * these inputs, then calls LockManager.pairLock with this fragment as the callback. onResponse
 * hands the result to checkPairResult, which for some hardware versions sends a further
 * sendMacAddress request before success is accepted. Every UI update from the callbacks is posted
 * with runOnUiThread. On success the key is stored, the success screen opens for its key id,
 * RESULT_OK is set and this screen closes; an error only hides the loading view and shows a
 * message.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.rssi.RssiHelper;
import com.dorsario.lock.views.PasswordEditText;
import com.dorsario.baselib.event.EventBusHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pairing form for one lock. It collects the six-character pair password, an optional new password
 * and the admin choice, then calls pairLock. The result comes back through this class's
 * LockCallback methods.
 */
public class KeyPairFragment extends BaseFragment implements View.OnClickListener, LockCallback {
    private LinearLayout adminEditLayout;
    private CommonListItemView adminItem;
    private PasswordEditText pairPasswordEdit;
    private PasswordEditText newPasswordEdit;
    private PasswordEditText rePasswordEdit;
    private CheckBox changePasswordCheck;
    /**
     * Set once in onViewCreated from the device's Bluetooth name, following the rules worked
     * through there.
     */
    private String keyName = null;
    /**
     * Defaults to non-admin; only onAdminChosen changes it, and submitPairing passes it to
     * pairLock as it stands.
     */
    private boolean isAdmin = false;

    /**
     * Read from the extra_device argument that both start methods put in the bundle.
     */
    private DeviceBean device;

    /**
     * Uses the calling fragment's startActivityForResult with REQ, so that fragment's
     * onActivityResult receives the RESULT_OK set in onPairSuccess.
     */
    public static void startPairForResult(Fragment fragment, DeviceBean device) {
        Bundle args = new Bundle();
        args.putParcelable("extra_device", device);
        Intent intent = TitleBarFragmentActivity.createIntent(fragment.getContext(), fragment.getContext().getString(R.string.pair_title),
                args, KeyPairFragment.class);
        fragment.startActivityForResult(intent, REQ);
    }

    /**
     * Same launch as startPairForResult, but no result is delivered back to the caller.
     */
    public static void startPair(Context context, DeviceBean device) {
        Bundle args = new Bundle();
        args.putParcelable("extra_device", device);
        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.pair_title),
                args, KeyPairFragment.class);
        context.startActivity(intent);
    }

    private static final int REQ = 11;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_pair, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        device = bundle.getParcelable("extra_device");
        if (device == null) getActivity().onBackPressed();

        // 配对密码
        pairPasswordEdit = view.findViewById(R.id.pair_et_pair_password);
        // Only a language code ending in zh gets the pair-password hint; other locales get an
        // empty hint, and both align the input to the right.
        Locale mLocale = getResources().getConfiguration().locale;
        String language = mLocale.getLanguage();
        if (language.endsWith("zh")) {//判断是否为中文
            pairPasswordEdit.setHintRes(R.string.pair_menu_password).setInputGravity(Gravity.RIGHT);
        } else {
            pairPasswordEdit.setHint("").setInputGravity(Gravity.RIGHT);
        }

        // 新密码
        newPasswordEdit = (PasswordEditText) view.findViewById(R.id.pair_et_new_password);
        newPasswordEdit.setTextSize(15);
        newPasswordEdit.setHintRes(R.string.pair_error_hint_password_length);

        rePasswordEdit = view.findViewById(R.id.pair_et_re_password);
        rePasswordEdit.setTextSize(15);
        rePasswordEdit.setHintRes(R.string.pair_error_hint_re_password);

        view.findViewById(R.id.pair_btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.pair_ll_admin).setOnClickListener(this);
        adminItem = view.findViewById(R.id.pair_rl_admin);
        adminEditLayout = view.findViewById(R.id.pair_ll_admin_edit);
        // Hidden until the admin dialog picks the admin option.
        adminEditLayout.setVisibility(View.GONE);

        changePasswordCheck = view.findViewById(R.id.pair_cb_change_password);
        // The lambda passes the root view so the static helper can find the new-password row.
        changePasswordCheck.setOnCheckedChangeListener(
                (buttonView, isChecked) -> toggleNewPasswordVisibility(view, buttonView, isChecked));


        // device can still be null here, because onBackPressed above does not stop this method; a
        // null device or an empty Bluetooth name gives the fixed name TSL.
        if (device == null || TextUtils.isEmpty(device.bluetoothName)) {
            keyName = "TSL";
        } else {
            String oldName = device.bluetoothName;
            // The outer check already ruled out an empty name, so a name whose length is not 16
            // takes the last four characters of the colon-free address, e.g. AA:BB:CC:DD:EE:FF
            // gives EEFF.
            if (TextUtils.isEmpty(oldName) || oldName.length() != 16) {
                String address = device.device.getAddress().replace(":","");
                keyName = TextUtils.isEmpty(oldName) ? "TSL_" :
                        address.substring(address.length() - 4);
            } else {
                // A 16-character name keeps its first and last four characters, e.g.
                // ABCD1234EFGH5678 gives ABCD5678.
                keyName = oldName.substring(0, 4) + oldName.substring(oldName.length() - 4);
            }
        }

        // CompoundButton only calls the listener when the state actually changes, so this hides
        // the new-password row only if the box was checked.
        changePasswordCheck.setChecked(false);

    }

    static void toggleNewPasswordVisibility(View view, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            view.findViewById(R.id.pair_ll_new_password).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.pair_ll_new_password).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pair_ll_admin:
                showAdminDialog();
                break;
            case R.id.pair_btn_confirm:
                submitPairing();
                break;
        }
    }

    /**
     * The option order is the contract with onAdminChosen: index 0 means admin, index 1 means not
     * admin.
     */
    private void showAdminDialog() {
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.key_is_admin));
        options.add(getString(R.string.key_un_admin));

        ListDialog dialog = new ListDialog(getContext(), null, options,
                (dialogInterface, which) -> onAdminChosen(dialogInterface, which));
        dialog.show();
    }

    /**
     * Any index other than 0 or 1 leaves the current choice and layout unchanged.
     */
    void onAdminChosen(DialogInterface dialog, int id) {
        if (id == 0) {
            adminItem.setRightText(getString(R.string.key_is_admin));
            isAdmin = true;
            adminEditLayout.setVisibility(View.VISIBLE);
        } else if (id == 1) {
            adminItem.setRightText(getString(R.string.key_un_admin));
            isAdmin = false;
            adminEditLayout.setVisibility(View.GONE);
        }
    }

    private void submitPairing() {
        // 校验配对条件，然后调用 LockManager 的配对方法
        String pairPassword = pairPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String rePassword = rePasswordEdit.getText().toString();
        // Checks run in order and stop at the first failure, each with its own toast; e.g. a
        // five-digit pair password fails here whatever else is entered.
        if (TextUtils.isEmpty(pairPassword) || pairPassword.length() != 6) {
            showToast(R.string.pair_error_hint_pair_length);
        } else if (changePasswordCheck.isChecked() &&
                newPassword.length() > 0 && newPassword.length() != 6) {
            showToast(R.string.pair_error_hint_password_length);
        } else if (changePasswordCheck.isChecked() && !newPassword.equals(rePassword)) {
            showToast(R.string.pair_error_hint_re_password);
        } else {
            // With the box unchecked, anything typed in the new-password fields is discarded; with
            // it checked and both fields empty, the checks also pass and the same empty string is
            // sent.
            if (!changePasswordCheck.isChecked()) newPassword = "";

            DisplayUtils.hideKeyboard(getActivity());
            // The loading view stays up until one of the callbacks calls hideLoading.
            showLoading(getString(R.string.pairing) + "...");

            String ownerName = keyName;
            String pairOwnerName = getPairOwnerName();
            if (!TextUtils.isEmpty(pairOwnerName)) {
            }
            // Arguments are the device name and address, three empty strings, the pair password,
            // the new password or empty, the admin flag, and this fragment as the callback.
            LockManager.getInstance(getContext())
                    .pairLock(device.device.getName(), device.device.getAddress(),
                            "", "", "", pairPassword, newPassword, isAdmin, this);
        }
    }

    /**
     * Returns the current user's phone number; with no user or no phone, the manufacturer and
     * model joined without a separator, each null part taken as empty.
     */
    private String getPairOwnerName() {
        String phone = "";
        DBUser user = UserSession.getCurrentUser(getContext());
        if (user != null) phone = user.getPhone();
        if (TextUtils.isEmpty(phone)) {
            return (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER)
                    + (Build.MODEL == null ? "" : Build.MODEL);
        }
        return phone;
    }

    /**
     * Called on the UI thread from checkPairResult; a positive immediate RSSI value is recorded
     * for the new key id, and any other value is skipped.
     */
    final void onPairSuccess(PairLockResponse response) {
        // 配对成功
        int immediateRssi = response.getImmediate();
        Log.d("KeyPairFragment", "pairSuccess: IbeaconRssi:" + immediateRssi);
        if (immediateRssi > 0) {
            RssiHelper mRssiHelper = new RssiHelper();
            mRssiHelper.recordSignal(response.getKeyId(), immediateRssi);
        }

        // Skips storing and navigation when the fragment is no longer attached.
        if (getActivity() != null) {
            // 插入本地数据库
            LockKeyDatabase.getInstance().insertRemoteKey(response);

            KeyPairSuccessFragment.startSuccess(getContext(),
                    response.getKeyId());

            // The result is set before onBackPressed so a caller that used startPairForResult
            // receives RESULT_OK when this screen finishes.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
            // The posted event carries only the new key's id, in a fresh KeyBean.
            KeyErrorResult keyErrorResult = new KeyErrorResult();
            keyErrorResult.key = new KeyBean();
            keyErrorResult.key.id = response.getId();
            EventBusHelper.getInstance().post(keyErrorResult);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showToast(int message) {
        ToastUtils.show(getString(message), getContext());
    }

    /**
     * The result is cast to PairLockResponse because this callback is only registered with
     * pairLock.
     */
    @Override
    public void onResponse(final LockResult result) {
        // No thread switch here: checkPairResult posts its own UI work, and a detached fragment
        // drops the result.
        if (getActivity() != null) {
            checkPairResult((PairLockResponse) result);
        }
    }

    /**
     * An empty lock type with hardware version 5, 6 or 9 needs a second sendMacAddress step before
     * pairing counts as successful. Every other response goes straight to onPairSuccess.
     */
    private void checkPairResult(final PairLockResponse pairResult) {
        // An empty hardware version counts as 0; a non-numeric one makes parseInt throw
        // NumberFormatException.
        int mHardwareVersion = TextUtils.isEmpty(pairResult.getHardwareVersion()) ? 0 : Integer.parseInt(pairResult.getHardwareVersion());
        // Example: an empty lock type with version 6 takes the sendMacAddress path, while a set
        // lock type or version 4 goes straight to onPairSuccess.
        if (TextUtils.isEmpty(pairResult.getLockType())
                && (mHardwareVersion == 6 || mHardwareVersion == 5 || mHardwareVersion == 9)) {
            LockManager.getInstance(getContext()).sendMacAddress(pairResult.getKeyId(), new LockCallback() {
                @Override
                public void onResponse(LockResult result) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> onPairSuccessCallback(pairResult));
                    }
                }

                final void onPairSuccessCallback(PairLockResponse lockResponse) {
                    hideLoading();
                    onPairSuccess(lockResponse);
                }

                @Override
                public void onError(int errorCode) {
                    if (getActivity() != null) {
                        // When the second step fails, the key id returned by pairing is deleted
                        // from KeyDatabase before the error message is shown.
                        KeyDatabase.getInstance(getContext()).deleteById(pairResult.getKeyId());
                        getActivity().runOnUiThread(() -> onPairErrorCallback(errorCode));
                    }
                }

                final void onPairErrorCallback(int errorCode) {
                    hideLoading();
                    ToastUtils.show(LockResult.getErrorMessage(getContext(), errorCode), getContext());
                }
            });
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    hideLoading();
                    onPairSuccess(pairResult);
                });
            }
        }
    }

    @Override
    public void onError(final int code) {
        // Pairing errors are posted to the UI thread; nothing happens if the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> onPairError(code));
        }
    }

    /**
     * Same handling as the sendMacAddress error path: hide the loading view, then show the
     * localized message for the code.
     */
    final void onPairError(int errorCode) {
        hideLoading();
        ToastUtils.show(LockResult.getErrorMessage(getContext(), errorCode), getContext());
    }
}
