/*
 * Collects a gateway number and an initial password, optionally filling the number from a QR scan,
 * and submits them to the addDevice endpoint. The QR button launches the scanner with request code
 * 1, and onActivityResult copies the returned text into the gateway-number field. On add, both
 * fields must be non-empty before showWaiting runs and the request is sent. On success the loader
 * is hidden, the host activity finishes and an ErrorHolder event is posted so a listening gateway
 * list can reload; on failure the loader is hidden and the error is shown.
 */
package com.dorsario.lock.user.smartdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import java.util.Map;

public class MyGatewayAddFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = MyGatewayAddFragment.class.getName();
    private EditText etGatewayNo;
    private EditText etPassword;

    /**
     * Opens this fragment inside a TitleBarFragmentActivity titled with the gateway_add string;
     * the bundle carries no arguments.
     */
    public static void start(Context context){
        Bundle bundle = new Bundle();
        String title = context.getString(R.string.gateway_add);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, bundle, MyGatewayAddFragment.class));
    }
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pan mode shifts the window instead of resizing it, so the focused field stays visible
        // above the keyboard without a relayout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
     return inflater.inflate(R.layout.fragment_my_gateway_add, container, false);
 }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_qr).setOnClickListener(this);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        etGatewayNo = (EditText) view.findViewById(R.id.et_gateway_no);
        etPassword = (EditText) view.findViewById(R.id.et_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr:
                Intent intent = new Intent(getActivity(), QrcodeScannerActivity.class);
                intent.putExtra("qrcode.result", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_add:
                // The checks run in order and stop at the first empty field, so each tap shows at
                // most one hint toast; input made only of spaces counts as non-empty.
                if (TextUtils.isEmpty(etGatewayNo.getText().toString())){
                    ToastUtils.show(getString(R.string.gateway_id_hint), getActivity());
                }else if (TextUtils.isEmpty(etPassword.getText().toString())){
                    ToastUtils.show(getString(R.string.gateway_initpwd_hint), getActivity());
                }else {
                    showWaiting();
                    String deviceBody="6";
                    // The literal arguments are passed as they stand; the map action sends success
                    // to onSaveSuccess and the error action sends failure to onSaveError, and both
                    // clear the waiting indicator started above.
                    sendRequest(ServiceManager.getInstance().getApiService().addDevice(etGatewayNo.getText().toString(), etPassword.getText().toString(), "123456", deviceBody), MyGatewayAddMapAction.create(this), MyGatewayAddErrorAction.create(this));
                }
                break;
        }
    }

    final void onSaveSuccess(Map map) {
        hideLoading();
        ToastUtils.show(getString(R.string.save_success), getActivity());
        getActivity().finish();
        // Posted after finish(); MyGatewayListFragment's onDeviceEvent reloads its list when the
        // received holder's error is null.
        EventBusHelper.getInstance().post(new ErrorHolder());
    }
    final void onSaveError(Throwable throwable) {
        hideLoading();
        ToastUtils.showError(throwable, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan is ignored and leaves any typed number untouched; an empty result also
        // leaves the field as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String result = data.getStringExtra("qrcode_result");
                    if (!TextUtils.isEmpty(result)) {
                        etGatewayNo.setText(result);
                        Log.i(TAG, "onActivityResult: ==>"+result);
                    }
                    break;
            }
        }
    }
}
