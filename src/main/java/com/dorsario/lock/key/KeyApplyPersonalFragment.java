/*
 * Offers two ways to pair a lock, by Bluetooth or by scanning a QR code, each with a help page
 * opened in WebViewFragment. Bluetooth pairing opens the nearby-device page when OpenDoorChecker
 * reports Bluetooth enabled, and otherwise shows the enable-Bluetooth dialog. QR pairing starts
 * the scanner with request code 8; a successful scan is handed to LauncherActivity.dispatchUri.
 * Each pairing action logs an analytics event, except when Bluetooth is off.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.webkit.WebViewFragment;

public class KeyApplyPersonalFragment extends BaseFragment
        implements View.OnClickListener {

    private final String qrHelpUrl;
    private final String bluetoothHelpUrl;

    /**
     * The help URLs are built once per instance from ServiceManager.staticBaseUrl, so that base
     * must already be set when this fragment is constructed.
     */
    public KeyApplyPersonalFragment() {
        bluetoothHelpUrl = ServiceManager.staticBaseUrl.concat("/projects/20160804yindao/bluetooth.html");
        qrHelpUrl = ServiceManager.staticBaseUrl.concat("/projects/20160804yindao/sweepCode.html");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_apply_personal, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        root.findViewById(R.id.btn_pair_bt).setOnClickListener(this);
        root.findViewById(R.id.btn_pair_qr).setOnClickListener(this);
        root.findViewById(R.id.tv_tips_for_pair_by_bt).setOnClickListener(this);
        root.findViewById(R.id.tv_tips_for_pair_by_qr).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tips_for_pair_by_bt:
                WebViewFragment.open(bluetoothHelpUrl, getString(R.string.help_for_pair_by_bluetooth), getActivity());
                break;
            case R.id.btn_pair_bt:
                if (OpenDoorChecker.isBluetoothEnabled()) {
                    KeyNearbyFragment.startNearbyPage(getContext());
                    // The event is logged only when the nearby page actually opens, not when the
                    // Bluetooth dialog is shown instead.
                    Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "设备配对");
                } else {
                    OpenDoorChecker.showBluetoothDialog(getActivity());
                }

                break;
            case R.id.tv_tips_for_pair_by_qr:
                WebViewFragment.open(qrHelpUrl, getString(R.string.help_for_pair_by_scan), getActivity());
                break;
            case R.id.btn_pair_qr:
                // Request code 8 is the one matched in onActivityResult.
                QrcodeScannerActivity.startScan(this, 8);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Key_Management", "扫码配对");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    String token = data.getStringExtra("qrcode_result");
                    // Only non-empty results that parse to a URI with a scheme are dispatched.
                    // Text such as "abc" has no scheme and is dropped without any message, while
                    // "scheme:payload" goes through.
                    if (!TextUtils.isEmpty(token)) {
                        Uri uri = Uri.parse(token);
                        if (!TextUtils.isEmpty(uri.getScheme())) {
                            Bundle param = new Bundle();
                            // The raw scanned text also travels in the bundle under
                            // "extra.qrcode_result", together with the host activity's own intent.
                            param.putString("extra.qrcode_result", token);
                            LauncherActivity.dispatchUri(uri, param, getActivity().getIntent(), getActivity());
                        }
                    }
                    break;
            }
        }
    }
}
