/*
 * Shows one gateway's details and offers rename, password change and unbind. The gateway bean
 * arrives in the arguments under extra.device_bean; its MAC keys every service call, its name or
 * MAC fills the name field, and its sub-device list fills a block that is hidden when that list is
 * empty. The current user's avatar and nickname are shown alongside. Details fetched by
 * getDeviceInfo are kept in deviceInfo, and rename opens only once they have arrived. Rename and
 * unbind both post an ErrorHolder so the gateway list reloads, and unbind also leaves the screen
 * after a confirmation dialog.
 */
package com.dorsario.lock.user.smartdoor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

/**
 * 设备管理
 */
public class MyGatewayManageFragment extends BaseFragment implements View.OnClickListener {

    private final int requestMode=1;
    private TextView nameText;
    private ViewGroup subDeviceBlock;
    private ViewGroup subDeviceContainer;

    private SmartDeviceBean device;
    /**
     * Null until onDeviceInfo runs; the rename click checks it, so the editor opens only with the
     * name fetched from the server.
     */
    private DeviceDetailBean deviceInfo;
    private DBUser user;

    /**
     * The bean is parceled into the arguments and read back in onViewCreated under the same key.
     */
    public static void start(Context context, SmartDeviceBean item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.device_bean", item);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, "网关管理", bundle, MyGatewayManageFragment.class));
    }

    public MyGatewayManageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_gateway_manage, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        device = getArguments().getParcelable("extra.device_bean");
        if (device == null) {
            getActivity().finish();
        }

        user = UserSession.getCurrentUser(getActivity());
        // Glide loads the avatar with a circular crop and shows the default avatar while it loads.
        Glide.with(getActivity())
                .load(user.getAvatar())
                .placeholder(R.drawable.default_avatar)
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(getActivity()))
                .into((ImageView) view.findViewById(R.id.iv_avatar));

        String userName = user.getNickName();
        TextView et = (TextView) view.findViewById(R.id.tv_user_name);
        if (!TextUtils.isEmpty(userName)) {
            et.setText(userName);
        } else {
            et.setText(getString(R.string.init_name));
        }

        TextView tvGwNo = (TextView) view.findViewById(R.id.tv_gw_no);
        tvGwNo.setText("网关号: " + device.getMac());

        nameText = (TextView) view.findViewById(R.id.tv_gw_name);
        // The name from the list bean is shown first; onDeviceInfo may later replace it with the
        // fetched name when that name is not empty.
        nameText.setText(device.getName());
        if (TextUtils.isEmpty(device.getName())){
            nameText.setText(device.getMac());
        }

        view.findViewById(R.id.view_modify_pwd).setOnClickListener(this);
        view.findViewById(R.id.view_modify_name).setOnClickListener(this);
        view.findViewById(R.id.tv_unbind).setOnClickListener(this);

        subDeviceContainer = (ViewGroup) view.findViewById(R.id.ll_device_list);
        subDeviceBlock = (ViewGroup) view.findViewById(R.id.ll_device_list_block);
        // Details load asynchronously, while the sub-devices are drawn at once from the bean
        // already passed in.
        loadDeviceInfo();
        showSubDevices();

    }

    private void loadDeviceInfo(){
        // Only a success action is given, and it passes the result to onDeviceInfo.
        subscribe(ServiceManager.getInstance().getApiService().getDeviceInfo(device.getMac()), MyGatewayManageBeanAction.create(this));
    }

    final void onDeviceInfo(DeviceDetailBean bean) {
        deviceInfo=bean;
        if (!TextUtils.isEmpty(deviceInfo.getName())){
           nameText.setText(deviceInfo.getName());
        }

    }


    private void showSubDevices(){
        // A null or empty sub-device list hides the whole block; otherwise the container is
        // cleared first, so repeated calls do not stack duplicate rows.
        if (device.getSubDeviceList() == null || device.getSubDeviceList().size() == 0) {
            subDeviceBlock.setVisibility(View.GONE);
        } else {
            subDeviceBlock.setVisibility(View.VISIBLE);
            subDeviceContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (SmartDeviceBean item : device.getSubDeviceList()) {
                View v = inflater.inflate(R.layout.layout_my_gateway_device_item, null);
                ((TextView) v.findViewById(R.id.tv_key_name)).setText(item.getName());
                subDeviceContainer.addView(v);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_modify_pwd:
                MyGatewayUpdatePasswordFragment.start(getContext(), device);
                break;
            case R.id.view_modify_name:
                if (deviceInfo!=null){
                    // Request code 1 ties the editor's result to the rename branch in
                    // onActivityResult.
                    SingleEditorFragment.startForResult(getString(R.string.modify_name), deviceInfo.getName(), this, 1);
                }

                break;
            case R.id.tv_unbind:
                showUnbindDialog();
                break;
        }
    }

    private void showUnbindDialog() {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(R.string.key_reset_hint_title);
        dialog.setMessageRes(R.string.unbind_confirm);
        // Only the positive button gets a listener, and it calls onUnbindClick.
        dialog.setPositiveButton(0, MyGatewayManageClickListener.create(this));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    final void onUnbindClick(View view) {
        unbindDevice();
    }

    private void unbindDevice() {
        // Whichever of onUnbindSuccess and onUnbindError runs clears the waiting indicator started
        // here.
        showWaiting();
        sendRequest(ServiceManager.getInstance().getApiService().deleteDevice(device.getMac()), MyGatewayManageObjectAction.create(this), MyGatewayManageErrorAction.create(this));
    }

    final void onUnbindSuccess(Object object) {
        hideLoading();
        EventBusHelper.getInstance().post(new ErrorHolder());
        // The event is posted before the screen is left, so the list behind this screen is told to
        // reload.
        getActivity().onBackPressed();
    }

    final void onUnbindError(Throwable error) {
        hideLoading();
        ToastUtils.showError(error, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String s = data.getStringExtra("extra.content");
                    // An empty new name sends nothing; the action captures the name, so
                    // onNameSaved receives it along with the server result.
                    if(!TextUtils.isEmpty(s)) {
                        subscribe(ServiceManager.getInstance().getApiService().editDeviceName(device.getMac(), s), MyGatewayManageNameAction.create(this, s));
                    }
                    break;
            }
        }
    }
    final void onNameSaved(String s, Object object){
        // The label is set from the submitted text, and the server's reply object is not used.
        nameText.setText(s);
        EventBusHelper.getInstance().post(new ErrorHolder());
    }
}
