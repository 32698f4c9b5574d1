/*
 * Lock management screen for one key. start passes the key in a bundle, and onViewCreated looks up
 * the stored pairing response for the key's MAC, closing the activity if either is missing. It
 * then shows the logged-in user's avatar and name, and onClick sends each menu item to another
 * screen. Unbinding goes from a dialog to onUnbindConfirm, then unbindKey, then deleteUser on the
 * lock. On success, or on two error codes handled the same way, the local keys for the MAC are
 * deleted and a KeyErrorResult event is posted before the screen closes.
 */
package com.dorsario.lock.key;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;

/**
 * 锁具管理界面
 */
public class KeyDeviceManageFragment extends BaseFragment implements View.OnClickListener {
    //配对设备的信息
    private PairLockResponse deviceInfo;
    //锁具模型
    private KeyBean keyBean;
    //当前登录用户
    private DBUser currentUser;

    /**
     * 进入锁具管理
     */
    public static void start(Context context, KeyBean keyBean) {
        // The key goes in the arguments bundle under "extra.key_bean", and onViewCreated reads it
        // back from there.
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.key_bean", keyBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, "", bundle, KeyDeviceManageFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_device_manage, container, false);
    }

    @Override
    @TargetApi(16)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity's title bar is hidden on this screen.
        getTitleBar().setVisibility(View.GONE);
        keyBean = getArguments().getParcelable("extra.key_bean");
        if (keyBean == null) {
            getActivity().finish();
            return;
        }
        // The pairing response is looked up by the key's MAC. Without it the screen can't offer
        // device info or users, so it closes.
        deviceInfo = KeyDatabase.getInstance(getContext()).findById(keyBean.mac);
        if (deviceInfo == null) {
            // No return is needed, because the listeners are set only in the else branch.
            getActivity().finish();
        } else {
            // currentUser is used right away, so a logged-in user is assumed here.
            currentUser = UserSession.getCurrentUser(getActivity());
            Glide.with(getActivity())
                    .load(currentUser.getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                    .into((ImageView) view.findViewById(R.id.iv_avatar));
            //用户名
            String userName = currentUser.getNickName();
            // A null or empty nickname falls back to a default name string.
            if (TextUtils.isEmpty(userName)) {
                userName = getString(R.string.init_name);
            }
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(userName);
            // Each of these six views sends its clicks to onClick; a view left out here never
            // reaches its case.
            view.findViewById(R.id.tv_modify_pwd).setOnClickListener(this);
            view.findViewById(R.id.tv_unbind).setOnClickListener(this);
            view.findViewById(R.id.view_setting).setOnClickListener(this);
            view.findViewById(R.id.view_device_info).setOnClickListener(this);
            view.findViewById(R.id.view_record_info).setOnClickListener(this);
            view.findViewById(R.id.view_user_info).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_pwd: {
                KeyUpdatePairPasswordFragment.start(getContext(), keyBean);
                break;
            }
            case R.id.tv_unbind: {
                showUnbindDialog();
                break;
            }
            case R.id.view_setting: {
                KeyDeviceSettingFragment.start(getContext(), keyBean);
                break;
            }
            case R.id.view_device_info: {
                // Passes the pairing response from the database; that screen stores it statically
                // and refreshes it from the lock.
                KeyDeviceInfoFragment.start(getContext(), deviceInfo, keyBean);
                break;
            }
            case R.id.view_record_info: {
                KeyRecordMainFragment.start(getContext(), keyBean);
                break;
            }
            case R.id.view_user_info: {
                // The user list is launched with the pairing response, not with the key.
                KeyUserListFragment.launch(getContext(), deviceInfo);
                break;
            }
        }
    }

    /**
     * 解绑提示对话框
     */
    private void showUnbindDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_reset_hint_title);
        dialog.setMessage(R.string.unbind_confirm);
        // Only the positive button starts unbinding; the negative button has no listener.
        dialog.setPositiveButton(0, v -> onUnbindConfirm(v));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    /**
     * 解绑确认对话框按钮点击事件
     */
    final void onUnbindConfirm(View v) {
        unbindKey();
    }

    /**
     * 解绑锁具
     */
    private void unbindKey() {
        // The response holds the device type as text. If it doesn't parse, unbinding stops with no
        // progress or message shown.
        int deviceType = 0;
        try {
            deviceType = Integer.valueOf(deviceInfo.getDeviceType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        showProgress(getString(R.string.connecting));
        // Unbinding is done through deleteUser on this MAC; local records are deleted only after
        // the lock answers.
        LockManager.getInstance(getContext()).deleteUser(keyBean.mac, deviceType, new LockCallback() {
            @Override
            public void onResponse(final LockResult result) {
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            onUnbindSuccess();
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
                            // These two codes are treated like success and local data is still
                            // removed. 4014 shows the only-admin dialog, and any other code leaves
                            // the key in place.
                            if (errorCode == 4010 ||
                                    errorCode == 4001) {
                                onUnbindSuccess();
                            } else if (errorCode == 4014) {
                                showOnlyAdminDialog();
                            } else {
                                showAlert(LockResult.getErrorMessage(getActivity(), errorCode), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // nothing to do, not delete the key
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
     * 唯一管理员提示对话框
     */
    private void showOnlyAdminDialog() {
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.alert);
        dialog.setMessage(R.string.you_r_only_admin);
        dialog.setCancelable(false);
        // The button only closes the dialog; nothing is deleted.
        dialog.setPositiveButton(0, v -> dismissDialog(dialog, v));
        dialog.show();
    }

    static void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 解绑成功后的处理
     */
    private void onUnbindSuccess() {
        // Deletes every local key with this MAC, then posts a KeyErrorResult carrying the key
        // before leaving the screen.
        LockKeyDatabase.getInstance().deleteKeysByMac(keyBean.mac);
        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.key = keyBean;
        EventBusHelper.getInstance().post(keyErrorResult);
        Toast.makeText(getContext(), "解绑成功", Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancels any connection that deleteUser left open for this MAC when the screen goes away.
        LockManager.getInstance(getActivity()).cancelConnection(keyBean.mac);
        super.onDestroy();
    }
}
