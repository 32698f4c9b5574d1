/*
 * Shows one gateway, identified by the "extra_key" string from the launching intent, and offers
 * rename, firmware upgrade, password change, user list and unbind. onCreateView reads gatewayId,
 * wires the title-bar delete button and the notification switch, and requests getDeviceInfo, whose
 * result fills gatewayInfo in onGatewayLoaded. Renaming goes out to SingleEditorFragment with
 * request code 1 and returns through onActivityResult, which sends editDeviceName and then
 * onNameEdited updates the label. Unbinding is confirmed in a dialog first. Leaving by the
 * title-bar back button or after a successful unbind posts an ErrorHolder so the device list
 * reloads.
 */
package com.dorsario.lock.user.smartdoor;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.databinding.GatewayDetailBinding;
import com.dorsario.lock.fragments.SingleEditorFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class GateWayDetailFragment extends BaseFragment implements View.OnClickListener, BackClickListener {
    private GatewayDetailBinding binding;
    /**
     * Must equal the literal 1 passed to SingleEditorFragment.startForResult in onClick, or
     * onActivityResult will ignore the edited name.
     */
    private final int editRequestCode = 1;
    /**
     * Stays null until onGatewayLoaded runs; rename clicks are ignored until then because the
     * current name is used as the editor's starting text.
     */
    private DeviceDetailBean gatewayInfo;
    private  String gatewayId;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gateway_name: //名称编辑
                if (gatewayInfo == null) {
                    break;
                }
                SingleEditorFragment.startForResult(getString(R.string.key_menu_name),
                        gatewayInfo.getName(), this, 1);
                break;
            case R.id.device_update_ll:
                // observeOn is placed before flatMap, so the mapping step runs on the main thread,
                // and the final subscriber does nothing with the result.
                subscribe(ServiceManager.getInstance()
                                .getApiService()
                                .upgradeDevice(gatewayId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(GateWayDetailFunc.create(this)),
                        GateWayDetailEmptyAction.getInstance());
                break;
            case R.id.gateway_pwd: //网关密码
                Bundle bundle = new Bundle();
                // Both the password and user screens read the gateway id back from their activity
                // intent under "extra_key".
                bundle.putString("extra_key", gatewayId);
                Intent intent = TitleBarFragmentActivity.newIntent(getActivity(),
                        getString(R.string.gateway_pwd), bundle, GateWayPwdFragment.class);
                getActivity().startActivity(intent);
                break;
            case R.id.gateway_user:
                Bundle bundle_user = new Bundle();
                bundle_user.putString("extra_key", gatewayId);
                Intent intent_user = TitleBarFragmentActivity.newIntent(getContext(),
                        getString(R.string.gateway_user), bundle_user, GateWayUsersFragment.class);
                getContext().startActivity(intent_user);
                break;
        }
    }

    /**
     * Shows the server message only when the response reports success, then re-wraps the same
     * response with Observable.just so it can act as a flatMap step.
     */
    final Observable onMessageResponse(ApiResponse response) {
        Log.i("XYZ", "message: --->"+response.message+"---->"+response.isSuccess());
        if (response.isSuccess()) {
            ToastUtils.show(response.message, getActivity());
        }
        return Observable.just(response);
    }

    static void logClick(Object v){
        Log.i("XYZ", "onClick--->: "+v);
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gateway_detail, container,false);
        binding.setClickListener(this);
        getTitleBar().setBackClickListener(this);
        gatewayId = getActivity()
                .getIntent()
                .getStringExtra("extra_key");
        getTitleBar().setRightImageButton(R.drawable.smart_device_delete, GateWayDetailClickListener.create(this));
        // The switch starts from the stored notification preference without animation, and
        // onSwitchChanged writes each change straight back; the value is app-wide, not stored per
        // gateway.
        binding.areaSwitchItem.getSwitch().setCheckedImmediately(AppPreferences
                .isNotifySysMsg(getActivity()));
        binding.areaSwitchItem.setOnCheckedChangeListener(GateWayDetailToggleListener.create(this));
        sendRequest(ServiceManager.getInstance()
                        .getApiService()
                        .getDeviceInfo(gatewayId),
                GateWayDetailInfoAction.create(this));
        return binding.getRoot();
    }

    /**
     * Only the positive button continues, through a generated listener, to onUnbindClick; the
     * negative button has no listener.
     */
    final void onDeleteClick(View v){
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle("提示");
        dialog.setMessage("确定删除网关吗？");
        dialog.setPositiveButton(0, GateWayDetailClickListenerBs.create(this));
        dialog.setNegativeButton(0, null);
        dialog.show();
    }

    final void onUnbindClick(View v){
        // The waiting indicator is closed by hideLoading in onUnbindSuccess or onUnbindError.
        showWaiting();

        sendRequest(ServiceManager.getInstance()
                        .getApiService()
                        .deleteDevice(gatewayId),
                GateWayDetailDataAction.create(this),
                GateWayDetailErrorAction.create(this));
    }

    final void onUnbindSuccess(Object data) {
        hideLoading();

        // The event is posted before leaving, so the device list can reload without the removed
        // gateway.
        EventBusHelper.getInstance()
                .post(new ErrorHolder());

        getActivity().onBackPressed();
    }

    final void onUnbindError(Throwable error) {
        hideLoading();

        ToastUtils.show(error, getContext());
    }


    final void onSwitchChanged(CompoundButton compoundButton, boolean changed) {
        AppPreferences.setNotifySysMsg(getActivity(), changed);
    }

    final void onGatewayLoaded(DeviceDetailBean deviceDetailBean) {
        gatewayInfo = deviceDetailBean;
        Log.i("XYZ", "onClick: "+gatewayInfo);
        binding.setVariable(2,deviceDetailBean);
        // A getMac value of "0" shows onlineLayout and hides outlineLayout; any other value does
        // the reverse.
        if(deviceDetailBean.getMac().equals("0")){
            binding.onlineLayout.setVisibility(View.VISIBLE);
            binding.outlineLayout.setVisibility(View.GONE);
        }else {
            binding.onlineLayout.setVisibility(View.GONE);
            binding.outlineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackClick() {
        EventBusHelper.getInstance()
                .post(new ErrorHolder());
        getActivity().finish();
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only an OK result for editRequestCode is handled, and an empty name sends no request.
        if (Activity.RESULT_OK == resultCode && editRequestCode == requestCode) {
            final String name = data.getStringExtra("extra.content");

            if (!TextUtils.isEmpty(name)) {
                subscribe(ServiceManager.getInstance()
                                .getApiService()
                                .editDeviceName(gatewayId,name),
                        GateWayDetailKeyedAction.create(this,name));
            }
        }
    }

    /**
     * Only the on-screen label changes here; gatewayInfo keeps the name that was loaded, and that
     * is what the next rename starts from.
     */
    final void onNameEdited(String name,Object data) {
        Log.i("XYZ", "onClick: "+data);
        binding.nameItem.setRightText(name);
    }

}
