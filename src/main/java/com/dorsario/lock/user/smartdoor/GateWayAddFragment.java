/*
 * Registers a new gateway from a device number, which is either typed in or filled in by a QR
 * scan, plus a current PIN and a new PIN entered twice. The scan runs through
 * startActivityForResult with request code 1, and onActivityResult copies the scanned text into
 * the device-number field. Pressing add checks the inputs locally and only then sends addDevice
 * with a waiting indicator shown. Success closes the screen and posts an ErrorHolder on the event
 * bus so the device list reloads; failure hides the indicator and shows the error as a toast.
 */
package com.dorsario.lock.user.smartdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.lock.databinding.GatewayAddBinding;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;
import com.dorsario.lock.utils.PhoneNumberUtils;

import java.util.Map;

public class GateWayAddFragment extends BaseFragment implements View.OnClickListener{
    private final String TAG = GateWayAddFragment.class.getName();
    private GatewayAddBinding binding;
    /**
     * Opens this fragment inside TitleBarFragmentActivity with an empty bundle, so the screen
     * takes no arguments.
     */
    public static void launch(Context context) {
        Bundle bundle = new Bundle();
        context.startActivity(TitleBarFragmentActivity
                .newIntent(context, context.getString(R.string.gateway_add),
                        bundle, GateWayAddFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_PAN makes the window pan when the keyboard opens instead of resizing, so the
        // lower fields stay reachable without relayout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gateway_add, container,false);
        binding.setClickListener(this);
        binding.setFragment(this);
        binding.operationText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        binding.operationText.getPaint().setAntiAlias(true);//抗锯齿
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_qrcode:
                Intent intent = new Intent(getActivity(), QrcodeScannerActivity.class);
                // The scanned text comes back in onActivityResult under the "qrcode_result" key.
                intent.putExtra("qrcode.result", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.gw_add_btn:
                // Checks run in order and stop at the first failure, each showing its own toast:
                // an empty current PIN, then the minimum-length checks, then a mismatch between
                // the new PIN and its confirmation; nothing is sent until all pass.
                if(TextUtils.isEmpty(binding.pwdEdit.getText().toString())){
                    ToastUtils.show(getString(R.string.security_pwd_length),getActivity());
                } else if(!PhoneNumberUtils.hasMinimumLength(binding.newPwdEdit.getText().toString())){
                    ToastUtils.show(getString(R.string.security_newpwd_length),getActivity());
                }else if(!PhoneNumberUtils.hasMinimumLength(binding.newPwdEdit.getText().toString())){
                    ToastUtils.show(getString(R.string.security_newpwd_length),getActivity());
                }else if(!PhoneNumberUtils.hasMinimumLength(binding.renewPwdEdit.getText().toString())){
                    ToastUtils.show(getString(R.string.security_newpwd_length),getActivity());
                }else if(!binding.newPwdEdit.getText().toString().equals(binding.renewPwdEdit.getText().toString())){
                    ToastUtils.show(getString(R.string.pwd_no_same),getActivity());
                }else{
                    // The waiting indicator is closed by hideLoading in onSaveSuccess or
                    // onSaveError, whichever the request ends in.
                    showWaiting();
                    //设备号,pin密码,新pin密码,设备类型
                    sendRequest(ServiceManager.getInstance()
                                    .getApiService()
                                    .addDevice(binding.deviceNoEdit.getText().toString(),binding.pwdEdit.getText().toString()
                                            ,binding.newPwdEdit.getText().toString(),"6"),
                            GateWayAddMapAction.create(this), GateWayAddErrorAction.create(this));
                }
                break;
        }
    }

    /**
     * The activity is finished first and a new ErrorHolder is posted afterwards;
     * DeviceListFragment subscribes to that event type to reload its list.
     */
    final void onSaveSuccess(Map result) {
        hideLoading();
        ToastUtils.show(getString(R.string.save_success), getActivity());
        getActivity().finish();
        EventBusHelper.getInstance()
                .post(new ErrorHolder());
    }

    /**
     * Only hides the indicator and shows the error, leaving the form filled in so the user can
     * retry.
     */
    final void onSaveError(Throwable throwable) {
        hideLoading();

        ToastUtils.show(throwable, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1, the scanner, is handled; a blank scan
        // leaves the device-number field as it was.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 1:
                    String result = data.getStringExtra("qrcode_result");
                    if(!TextUtils.isEmpty(result)){
                        binding.deviceNoEdit.setText(result);
                        Log.i(TAG, "onActivityResult: ==>"+result);
                    }
                    break;
            }
        }
    }
}
