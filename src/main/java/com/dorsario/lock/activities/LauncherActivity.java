/*
 * Receives launches from outside the app and routes them without showing anything, always
 * finishing at the end of onCreate. onCreate branches on the "extra.action" extra. A value of 1
 * treats the data URI as an in-app terminus route, and 4 forwards the intent to MainActivity
 * unless a login or verification screen is current. Anything else either restarts through
 * MainActivity when this activity is the task root or dispatches the URI in place. dispatchUri,
 * also called from other screens, sends terminus URIs to handleTerminusScheme and key-share and
 * web links to their screens, and shows other content in a dialog.
 */
package com.dorsario.lock.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.dialog2.ListDialog;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.key.KeyNearbyFragment;
import com.dorsario.lock.key.KeyPairDialog;
import com.dorsario.lock.key.KeyRemoteReceivingManagerFragment;
import com.dorsario.lock.key.KeyShareFFRetrieveFragment;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.fragments.SystemMessageFragment;
import com.dorsario.lock.utils.UriUtils;
import com.dorsario.lock.video.SimpleVideoPlayerActivity;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * 统一接收第三方媒体启动
 *
 */
public class LauncherActivity extends BaseActivity {


    /**
     * 分发uri；external中custom_scheme为true时不弹出二维码内容对话框
     */
    public static void dispatchUri(Uri uri, Bundle external, Intent clientIntent, Activity context) {
        // Branches are tried in order and only the first match runs, so a terminus URI never
        // reaches the key-share or web checks.
        String scheme = uri.getScheme();
        if ("terminus".equals(scheme)) {
            if (handleTerminusScheme(uri, external, clientIntent, context)) return;
        } else if (UriUtils.isKeyShareUri(uri)) {
            KeyShareFFRetrieveFragment.launch(uri, context);
        } else if (UriUtils.isWebScheme(scheme)) {
            WebViewFragment.open(uri.toString(), context);
        } else if (external != null && !external.getBoolean("custom_scheme")) {
            String qrcode = external.getString("extra.qrcode_result");
            CustomDialog customDialog = new CustomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.qrcode_dialog_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.qrcode_content);
            textView.setText(qrcode);
            customDialog.setContentView(view);
            customDialog.setCanceledOnTouchOutside(true);
            customDialog.show();
        }
    }

    /**
     * Returns true for routes it fully handles and false for "/play_video", "/key_apply_personal"
     * and unknown paths; "/system/message" breaks out keeping the initial true. The path must be
     * non-null, since a switch on a null String throws NullPointerException.
     */
    private static boolean handleTerminusScheme(Uri uri, Bundle external, Intent clientIntent, Activity context) {
        String path = uri.getPath();
        boolean externalClient = true;
        // Every query parameter is copied into both pendingExtras holders before routing; for a
        // repeated key getQueryParameter supplies only the first value.
        for (String key : uri.getQueryParameterNames())
            BaseFragment.pendingExtras.put(key, uri.getQueryParameter(key));
        for (String key : uri.getQueryParameterNames())
            BaseActivity.pendingExtras.put(key, uri.getQueryParameter(key));
        switch (path) {
            case "/my_key_list":
                KeyManageFragment.openKeyList(context);
                Analytics.onEvent(context, "Click_MainKeylist_Entrance", "钥匙管理");
                return true;
            case "/system/message":
                SystemMessageFragment.start(context);
                break;
            // These paths are reported as handled without opening anything.
            case "/offline_coupon":
            case "/nearby_offers":
                return true;
            case "/service_help":
            case "/house_service":
                return true;
            case "/key/manager/public/path":
            case "/key/manager/person/path":
                KeyManageFragment.openKeyList(context);
                return true;
            case "/key/remote/receiving/manager/path":
                KeyRemoteReceivingManagerFragment.launch(context);
                return true;
            case "/open_lock":
            case "/pair_lock":
            case "/empty":
                return true;
            case "/tel":
                // Each number prefers the caller's extras and falls back to the URI query;
                // Bundle.getString returns the fallback only when the key is missing or mapped to
                // null.
                final String property_phone = external != null ? external.getString("tel", uri.getQueryParameter("tel")) : uri.getQueryParameter("tel");
                final String customer_phone = external != null ? external.getString("terminus", uri.getQueryParameter("terminus")) : uri.getQueryParameter("terminus");
                // Without a property number the dialer opens directly for the customer number;
                // otherwise the list order fixes the indexes onCallDialogChoice reads, 0 for
                // property and 1 for customer.
                if (TextUtils.isEmpty(property_phone)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer_phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    String[] strings = new String[]{
                            context.getString(R.string.property_phone) + property_phone,
                            context.getString(R.string.terminus_customer) + customer_phone
                    };
                    new ListDialog(context, "", strings,
                            (dialog, which) -> onCallDialogChoice(property_phone, context, customer_phone, dialog, which))
                            .show();
                }
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Service", "呼叫帮助");
                return true;
            case "/play_video":
                SimpleVideoPlayerActivity.start(context, uri.getQueryParameter("url"), true);
                externalClient = false;
                break;
            case "/key_apply_personal":
                // After opening the nearby page this case continues into default and returns
                // false.
                KeyNearbyFragment.startNearbyPage(context);
            default:
                externalClient = false;
                break;
        }
        // Pairing keys on the host, not the path, and runs only for paths that leave the switch by
        // break; routes that return early, including "/pair_lock", never get here.
        if (TextUtils.equals(uri.getHost(), "pair_lock")) {
            final String mac = uri.getQueryParameter("mac");
            String name = uri.getQueryParameter("name");
            //只使用mac地址配对
            rx.Observable deviceBeanObservable = RequestHelper.create(() -> buildDeviceBean(context, mac));
            new ApiPresenter().subscribe(deviceBeanObservable, deviceBean -> showKeyPairDialog(context, deviceBean),
                    throwable -> ((Throwable) throwable).printStackTrace());
        }
        return externalClient;
    }

    /**
     * which is the tapped row of the /tel ListDialog; other indexes do nothing. ACTION_DIAL only
     * fills in the dialer and does not place the call.
     */
    static void onCallDialogChoice(String property_phone, Activity context, String customer_phone, DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + property_phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Call_property", "呼叫物业");
                context.startActivity(intent);
                break;
            case 1:
                Intent intent_customer = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customer_phone));
                intent_customer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Analytics.onEvent(TerminusApplication.getInstance(), "Click_Call_property", "呼叫客服");
                context.startActivity(intent_customer);
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the MAC through the scanner's Bluetooth adapter and marks the device paired when
     * the key database already holds a key for that address; getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    static Object buildDeviceBean(Activity context, String mac) {
        boolean paired = false;
        BluetoothDevice remoteDevice = BluetoothScanner.getInstance(context).getAdapter().getRemoteDevice(mac);
        if (LockKeyDatabase.getInstance().findTerminusKeyByMac(remoteDevice.getAddress()) != null)
            paired = true;
        return new DeviceBean(remoteDevice, 0, paired);
    }

    static void showKeyPairDialog(Activity context, Object deviceBean) {
        // The observable's Object result is cast back to DeviceBean, which buildDeviceBean always
        // produces.
        KeyPairDialog.showPairDialog(context.getFragmentManager(), (DeviceBean) deviceBean, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme_NoDisplay lets this activity run without a window, which requires finishing before
        // onResume; the unconditional finish at the end of onCreate provides that.
        setTheme(android.R.style.Theme_NoDisplay);
        Uri data = getIntent().getData();
        int extra_action = getIntent().getIntExtra("extra.action", -1);
        if (extra_action == 1) {
            handleTerminusScheme(data, getIntent().getBundleExtra("extra.launcher_bundle"), getIntent(), this);
        } else if (extra_action == 4) {
            // While one of these login or password screens is current, the intent is dropped.
            final String currentPage = DeviceInfo.getCurrentPage();
            if (!"LoginFragment".equals(currentPage)
                    && !"VerificationGesturePasswordFragment".equals(currentPage)
                    && !"VerificationNumberPasswordFragment".equals(currentPage)) {
                Intent intent = getIntent();
                // setClass retargets the received intent, extras and data included, to
                // MainActivity.
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        } else {
            if (data != null) {
                final Bundle external = new Bundle();
                for (String key : data.getQueryParameterNames())
                    external.putString(key, data.getQueryParameter(key));
                // With no activity below this one in the task, MainActivity is started carrying
                // the URI and its query parameters under "params"; otherwise the URI is dispatched
                // over the current task.
                if (isTaskRoot()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setData(data);
                    intent.putExtra("params", external);
                    startActivity(intent);
                } else {
                    dispatchUri(data, external, getIntent(), this);
                }
            }
        }
        finish();
    }
}
