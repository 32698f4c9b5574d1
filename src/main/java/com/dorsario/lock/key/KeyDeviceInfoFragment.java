/*
 * Shows a paired lock's details. start puts the pairing response and key in static fields and
 * opens a title-bar activity that hosts this fragment, which reads those fields when its view is
 * created. The view first shows the stored response, then connects to the lock by MAC and shows
 * the fresh response. On error it either shows a wrong-password dialog that closes the activity or
 * an alert that goes back. On destroy the connection for the stored MAC is cancelled.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;

/**
 * 锁具信息界面
 */
public class KeyDeviceInfoFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Static so that start can hand the response to the fragment instance the host activity
     * creates later. It is replaced by the live response once loadDeviceInfo succeeds, and it
     * stays set after the screen closes.
     */
    private static PairLockResponse deviceInfo;
    /**
     * Also set by start and read by updateUI and updateLockWaySupported. Only deviceInfo is
     * checked before use, so this must be non-null whenever deviceInfo is.
     */
    private static KeyBean keyBean;
    private TextView supportedWaysView;//锁支持的开锁方式

    /**
     * 进入锁具信息界面
     */
    public static void start(Context context, PairLockResponse deviceInfo, KeyBean keyBean) {
        KeyDeviceInfoFragment.deviceInfo = deviceInfo;
        KeyDeviceInfoFragment.keyBean = keyBean;
        // The intent carries no bundle, so the data reaches the fragment only through the static
        // fields, which must be assigned before this call.
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_menu_device_info), null, KeyDeviceInfoFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_info, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Without a response from start there is nothing to show or connect to, so the host
        // activity is closed.
        if (deviceInfo == null) {
            getActivity().finish();
            return;
        }
        // initView must run first: it sets supportedWaysView, which updateUI needs, and shows the
        // cached values while the connection is made.
        initView();
        loadDeviceInfo();
    }

    private void initView() {
        supportedWaysView = (TextView) rootView.findViewById(R.id.tv_lock_way_supported);
        updateUI(deviceInfo);
    }

    /**
     * 连接门锁并加载门锁信息
     */
    private void loadDeviceInfo() {
        showProgress(getString(R.string.connecting));
        // Runs through getLockInfo for this MAC and treats the success result as a
        // PairLockResponse; the cast fails if the library returns another LockResult type.
        LockManager.getInstance(getContext()).getLockInfo(deviceInfo.getMac(), new LockCallback() {
            @Override
            public void onResponse(final LockResult result) {
                // If the callback arrives after the fragment is detached, getActivity is null and
                // the result is dropped.
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 刷新界面
                            hideProgress();
                            // Stored back into the static field so that onDestroy cancels the
                            // connection for the MAC of the fresh response.
                            deviceInfo = (PairLockResponse) result;
                            updateUI(deviceInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode) {
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // These two codes lead to the wrong-password dialog, which finishes
                            // the activity. Any other code shows its message and goes back when
                            // the alert is dismissed.
                            if (errorCode == 4001 || errorCode == 4010) {
                                showWrongPasswordDialog(getActivity());
                            } else {
                                showAlert(LockResult.getErrorMessage(getActivity(), errorCode), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 管理员密码错误对话框
     */
    private void showWrongPasswordDialog(final Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(R.string.alert);
        dialog.setMessage(R.string.admin_pwd_wrong);
        // The dialog can't be cancelled, so the only way out is its button, which closes the
        // activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(0, v -> dismissAndFinish(dialog, activity, v));
        dialog.show();
    }

    /**
     * Called from the dialog's button lambda: it dismisses the dialog before finishing the given
     * activity.
     */
    static void dismissAndFinish(CustomDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        activity.finish();
    }

    /**
     * 更新界面
     */
    private void updateUI(PairLockResponse response) {
        // A null response is only logged, and the views keep whatever they showed before.
        if (response == null) {
            Log.d("BluetoothGatt", "[DXD]updateUI: response is null");
        } else {
            Log.d("BluetoothGatt", "[DXD]updateUI:" + response.toString());
            TextView id = (TextView) rootView.findViewById(R.id.tv_lock_id);
            // The ID comes from the key's MAC with colons removed, not from the response; for
            // example "AA:BB:CC" becomes "AABBCC".
            id.setText(keyBean.mac.replace(":", ""));
            TextView model = (TextView) rootView.findViewById(R.id.tv_lock_model);
            model.setText(response.getModel());
            TextView type = (TextView) rootView.findViewById(R.id.tv_lock_category);
            // The category is turned into a string before the lookup, so a category of 3 is passed
            // as "3".
            type.setText(Utils.getDeviceTypeName(String.valueOf(response.getCategory()), getActivity()));
            TextView deviceVersion = (TextView) rootView.findViewById(R.id.tv_firmware_version);
            deviceVersion.setText(response.getHardwareVersion());
            TextView softVersion = (TextView) rootView.findViewById(R.id.tv_software_version);
            softVersion.setText(response.getSoftwareVersion());
            TextView sdkVersion = (TextView) rootView.findViewById(R.id.tv_sdk_version);
            // The SDK version string holds a decimal int, which is shown in dotted form by
            // intToIpAddress.
            sdkVersion.setText(intToIpAddress(response.getSdkVersion()));
            updateLockWaySupported();
        }
    }

    @Override
    public void onDestroy() {
        if (deviceInfo != null) {
            // Cancels any connection that loadDeviceInfo left open for the MAC in the shared
            // response.
            LockManager.getInstance(getActivity()).cancelConnection(deviceInfo.getMac());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 显示锁支持的开锁方式
     */
    private void updateLockWaySupported() {
        // Adds one line for each supported way, each ending in a newline, then drops the last
        // newline.
        String lockWaySupported = "";
        //NFC
        if (keyBean.isSupportNfcOpen()) {
            lockWaySupported = lockWaySupported + "NFC\n";
        }
        //指纹
        if (keyBean.isSupportFinger()) {
            lockWaySupported = lockWaySupported + "指纹\n";
        }
        //一次性密码
        if (keyBean.isOncePassword()) {
            lockWaySupported = lockWaySupported + "一次性密码\n";
        }
        // Trims only when at least one way was added; with none, the view gets an empty string.
        if (lockWaySupported.length() > 0) {
            // For example, "NFC\n指纹\n" becomes "NFC\n指纹".
            lockWaySupported = lockWaySupported.substring(0, lockWaySupported.length() - 1);
        }

        supportedWaysView.setText(lockWaySupported);
    }

    /**
     * 把一个十进制的整数值还原为点分格式
     */
    private String intToIpAddress(String val) {
        // Null or empty input gives an empty string, as does text that does not parse as an int.
        if(TextUtils.isEmpty(val)){
            return "";
        }
        String str="";
        try {
            int i= Integer.valueOf(val);
            str += "" + ((i & 0xff000000) >> 24);
            str += "." + ((i & 0xff0000) >> 16);
            str += "." + ((i & 0xff00) >> 8);
            str += "." + (i & 0xff);
        } catch (NumberFormatException e) {
            return "";
        }

        return str;
    }
}
