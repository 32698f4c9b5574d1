/*
 * Runs a Bluetooth scan for nearby locks and shows each accepted device on a radar view, one at a
 * time, then leads the user from a chosen device to pairing. The scanner reports devices through
 * scanCallback. onDeviceFound drops repeat addresses and checks each device off the main thread,
 * then addDevice queues it in deviceList while onDeviceAddEnd walks the queue with currentIndex.
 * Lifecycle and bonding events are routed into handleMessage by message number: 0 starts a scan, 3
 * bonds, 4 reports a failed bond, and 5 and 6 mean bonded. The paused and connecting flags gate
 * every restart of the scan, and a MAC passed in the extra_data URI skips scanning and opens the
 * pair dialog directly.
 */
package com.dorsario.lock.key;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.PermissionHelper;
import com.dorsario.component.views.FixedLayout;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.SearchKeyRadarView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;
import pub.devrel.easypermissions.EasyPermissions;
import rx.Observable;
import rx.Subscription;

public class SearchDeviceFragment extends BaseFragment implements MessageHandler.MessageCallback, SearchKeyRadarView.OnDeviceAddEndListener, EasyPermissions.PermissionCallbacks {
    protected final String TAG = "SearchDevice";
    /**
     * Tick value at which the more-search hint is hidden; ticks arrive as 0, 1, 2, ..., so with 4
     * the hint goes after about four seconds.
     */
    private static int searchTimeoutSeconds = 4;
    /**
     * True while a bond or key pairing is under way; while it is set, startSearch refuses to run
     * and onResume skips the scan restart. stopSearch and a failed bond (message 4) clear it.
     */
    protected boolean connecting = false;
    /**
     * Set in onPause and cleared in onResume; while true, startSearch and onDeviceFound do nothing
     * and onDeviceAddEnd stops advancing the radar queue.
     */
    boolean paused = false;
    public TerminusBluetoothScanner scanner;
    /**
     * Index into deviceList of the device the radar is drawing now; reset to 0 when a new queue
     * starts.
     */
    private int currentIndex = 0;
    /**
     * Queue of accepted devices waiting to be drawn on the radar, in the order their checks
     * finished.
     */
    private ArrayList<DeviceBean> deviceList = new ArrayList<>();
    /**
     * Addresses seen during the current scan, so each device is checked and queued at most once;
     * startSearch clears it.
     */
    private Map<String, BluetoothDevice> addressToDevice = new HashMap<>();
    /**
     * Device handed to startKeyPair once bonding finishes; built in createBond.
     */
    private DeviceBean pendingDevice = null;
    /**
     * Device passed to createBond; bondStateReceiver ignores bond changes for any other device.
     */
    private BluetoothDevice bondingDevice = null;
    /**
     * Turns system bond-state broadcasts into handler messages so the reaction runs in
     * handleMessage; registered in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the device createBond started bonding is followed; other bonds are ignored.
                if (device == null || !device.equals(bondingDevice)) {
                    return;
                }
                int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        // The choice between retry and failure rests only on pairingInProgress,
                        // which the BOND_BONDING branch clears.
                        if (pairingInProgress) {
                            // retry bonding
                            handler.sendEmptyMessage(3);
                        } else {
                            // bonding failed
                            handler.sendEmptyMessage(4);
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        // Once bonding has begun, a later BOND_NONE is treated as a failure
                        // instead of a retry.
                        pairingInProgress = false;
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Message 5 hides the loading indicator and opens key pairing for
                        // pendingDevice.
                        handler.sendEmptyMessage(5);
                        break;
                    default:
                }
            }
        }
    };
    /**
     * Opens this screen inside CommonFragmentActivity with the search title and no extra
     * arguments.
     */
    public static void start(Context activity) {
        activity.startActivity(CommonFragmentActivity.createIntent(activity, activity.getString(R.string.serch_bluetooth), null, SearchDeviceFragment.class));
    }

    SearchKeyRadarView radarView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Location permission is requested before the view exists; the outcome comes back through
        // the EasyPermissions callbacks below.
        PermissionHelper.requestPermission(this, 101, Manifest.permission.ACCESS_FINE_LOCATION);
        return inflater.inflate(R.layout.fragment_search_device, null);
    }

    /**
     * Routes messages to handleMessage; onDestroy removes pending messages and drops this
     * reference.
     */
    MessageHandler handler = new MessageHandler(this);
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first so the event subscription and GPS prompt act on a built view;
        // subclasses can replace initViews with their own layout setup.
        initViews(view);
        // A KeyErrorResult event carrying a key closes this screen (see onKeyCreated).
        subscribeEvent(KeyErrorResult.class, this::onKeyCreated);
        checkGpsEnabled();
    }

    Animation sweepAnimation;
    FixedLayout sweepLayout;
    private ImageView avatarImage;
    private RelativeLayout keyLayout;
    private TextView moreSearchText;

    protected void initViews(View view) {
        radarView = (SearchKeyRadarView) view.findViewById(R.id.searchRadar);
        avatarImage = (ImageView) view.findViewById(R.id.iv_avator_img);
        keyLayout = (RelativeLayout) view.findViewById(R.id.fl_key_layout);
        radarView.setFatherLayout(keyLayout);
        sweepLayout = (FixedLayout) view.findViewById(R.id.iv_sweep);
        avatarImage.setOnClickListener(this::onSearchClick);
        // Deferred 50 ms so the radar and sweep layout have been measured before their sizes are
        // read.
        radarView.postDelayed(this::scaleSweepLayout, 50);
        moreSearchText = (TextView) view.findViewById(R.id.tv_more_search);
        // Emits 0 at once and then one value per second; errors go to ignoreTimerError and are
        // discarded.
        timerSubscription = subscribe(Observable.interval(0L, 1L, TimeUnit.SECONDS), this::onCountdownTick, SearchDeviceFragment::ignoreTimerError);
        sweepAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.radar_sweep_loading);
        view.findViewById(R.id.tv_back).setOnClickListener(this::onBackClick);
        view.findViewById(R.id.tv_device_list).setOnClickListener(this::onAddDeviceClick);
        // Used as the load source when no user is logged in or no user object is present.
        String avatar_url = "image";
        if (UserSession.isLoggedIn(getActivity())) {
            if (UserSession.getCurrentUser(getActivity()) != null) {
                avatar_url = UserSession.getCurrentUser(getActivity()).getAvatar();
            }
        }
        // The avatar is blurred by BlurTransformation and set on the clickable centre image, with
        // the default drawable as placeholder.
        Glide.with(getActivity()).load(avatar_url).placeholder(R.drawable.search_default_avator).bitmapTransform(new BlurTransformation(getActivity())).into(avatarImage);
        radarView.setDeviceAddEndListener(this);
    }

    /**
     * A tap while a scan is running only shows a wait message; otherwise it starts a scan, still
     * subject to the paused and connecting checks in startSearch.
     */
    final void onSearchClick(View target) {
        if (scanner != null && scanner.isScanning()) {
            ToastUtils.show(getString(R.string.please_wait_while_searching_for_the_device), getActivity());
            return;
        }
        this.startSearch();
    }

    private Subscription timerSubscription;

    /**
     * Scales the sweep graphic so its height matches the radar's outer circle diameter plus 6 px:
     * with radius 150 and height 200, scale = (300 + 6) / 200 = 1.53 on both axes.
     */
    final void scaleSweepLayout() {
        radarView.updateCenter();
        int radius = radarView.getMaxCircleRadius();
        sweepLayout.getWidth();
        int h = sweepLayout.getHeight();
        float scale = (2 * radius + 6)* 1.0f / h;// diameter / height
        sweepLayout.setScaleX(scale);
        sweepLayout.setScaleY(scale);
    }

    /**
     * With searchTimeoutSeconds at 4, the fifth tick (value 4) hides the hint and stops the timer.
     */
    final void onCountdownTick(Long sec) {
        if (sec.longValue() == searchTimeoutSeconds) {
            moreSearchText.setVisibility(View.GONE);
            cancelCountdown();
        }
    }

    /**
     * Discards timer errors so the countdown simply ends.
     */
    static void ignoreTimerError(Throwable error) {
    }

    final void onBackClick(View v) {
        getActivity().finish();
    }

    /**
     * Opens the list-based search for result; onActivityResult closes this screen too if it
     * returns RESULT_OK.
     */
    final void onAddDeviceClick(View v) {
        SearchDeviceListFragment.launchAddDevice(this);
    }

    /**
     * Nulls the subscription so a later call, such as from onDestroyView after the timer already
     * ended, does nothing.
     */
    private void cancelCountdown() {
        if(timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the soft keyboard hidden and stops it from resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The scanner and bond receiver are set up here, before onResume posts the first scan
        // message.
        scanner = TerminusBluetoothScanner.getInstance();
        registerBondReceiver();
        // extra_data, when present, is a URI whose mac query parameter names a lock to pair
        // directly.
        String data = getArguments().getString("extra_data");
        if (!TextUtils.isEmpty(data)) {
            Uri uri = Uri.parse(data);
            String mac = uri.getQueryParameter("mac");
            uri.getQueryParameter("name");
            if (scanner != null && scanner.getBluetoothAdapter() != null ) {
                // createDeviceBean, which queries the key database, runs through runAsync and its
                // result opens the pair dialog; nothing happens if the scanner or its Bluetooth
                // adapter is missing.
                runAsync(() -> createDeviceBean(mac), this::showKeyPairDialog, null);
            }
        }
    }

    /**
     * Builds a DeviceBean for a MAC without scanning. It is marked bound when the key database
     * already holds a key for that address, and rssi is 0 since no signal was measured.
     */
    final DeviceBean createDeviceBean(String mac) {
        BluetoothDevice deviceFromServer = scanner.getBluetoothAdapter().getRemoteDevice(mac);
        boolean isBounded = LockKeyDatabase.getInstance().findTerminusKeyByMac(deviceFromServer.getAddress()) != null;
        DeviceBean deviceBean = new DeviceBean(deviceFromServer, 0, isBounded);
        return deviceBean;
    }

    /**
     * Stops the radar before showing the pair dialog.
     */
    final void showKeyPairDialog(DeviceBean v) {
        radarView.stopSearch();
        KeyPairDialog.showPairDialog(getActivity().getFragmentManager(), v, false);
    }

    /**
     * Only a result with a key leaves the screen; a result without one keeps it open.
     */
    final void onKeyCreated(KeyErrorResult result) {
        if (result.key != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // The first scan is posted 100 ms later through message 0, and it is not restarted while
        // pairing is in progress.
        if (!connecting) {
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void onPause() {
        // paused is set first so onDeviceFound and onDeviceAddEnd ignore further scan results; the
        // radar queue is emptied so the next resume starts a fresh one.
        paused = true;
        stopSearch();
        hideLoading();
        deviceList.clear();
        currentIndex = 0;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        cancelCountdown();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(radarView != null) {
            radarView.destory();
            radarView = null;
        }
        addressToDevice.clear();
        deviceList.clear();
        handler.removeMessages(3);
        handler.removeMessages(0);
        handler.removeMessages(4);
        handler.removeMessages(6);
        handler.removeMessages(5);
        radarView = null;
        handler = null;
        sweepAnimation = null;
        sweepLayout = null;
        moreSearchText = null;
        avatarImage = null;
        keyLayout = null;
        scanCallback = null;
        scanner = null;
        getContext().unregisterReceiver(bondStateReceiver);
    }

    /**
     * Skipped while paused, pairing or already scanning; addressToDevice is cleared first so
     * devices seen in an earlier scan are accepted again.
     */
    protected void startSearch() {
        if (paused || connecting || (scanner != null && scanner.isScanning()) ) {
            return;
        }
        addressToDevice.clear();
        scanner.startScan(scanCallback);
        deviceList.clear();
    }

    /**
     * Hides the radar sweep, stops any running scan and clears connecting; callers that go on to
     * pair set connecting again afterwards.
     */
    protected void stopSearch() {
        if (radarView != null) {
            radarView.stopSearch();
            sweepLayout.clearAnimation();
            sweepLayout.setVisibility(View.GONE);
        }
        if (scanner != null && scanner.isScanning()) {
            scanner.stopScan();
        }
        connecting = false;
    }

    /**
     * Read by the bond receiver and by onScanStopped; while true, a finished scan is not
     * rescheduled.
     */
    Boolean pairingInProgress = false;

    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        getContext().registerReceiver(bondStateReceiver, filter);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is detached or while its activity is finishing
        // are dropped.
        if( getContext() == null || getActivity().isFinishing() ) {
            return;
        }
        switch (msg.what) {
            case 0:
                startSearch();
                break;
            case 3:
                //ready to pair

                createBond(bondingDevice);
                break;
            case 4:
                //pair failed
                hideLoading();
                ToastUtils.show(getString(R.string.pairing_failed), getActivity());
                connecting = false;
                paused = false;
                // A failed bond resets both gates so the scan can restart at once.
                startSearch();
                break;
            case 5:
            case 6:
                //paired
                hideLoading();
                // Messages 5 and 6 both mean the device is bonded and lead to key pairing for
                // pendingDevice.
                startKeyPair(pendingDevice);
                break;
            default:
                break;
        }
    }

    /**
     * Receives scanner events; device results go through the overridable onDeviceFound, so
     * subclasses receive them too.
     */
    TerminusBluetoothScanner.ScanCallback scanCallback = new TerminusBluetoothScanner.ScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            if (device == null) {
                return;
            }
            SearchDeviceFragment.this.onDeviceFound(device, rssi);
        }

        @Override
        public void onScanStopped() {
            if (scanner != null && scanner.isScanning()) {
                stopSearch();
            }
            // Once the scan has ended, another is posted 10 seconds later, which keeps a repeating
            // search loop running until pause or pairing.
            if (scanner != null && !scanner.isScanning()) {
                if (!pairingInProgress && !paused) {
                    //没有在配对且未暂停时
                    handler.sendEmptyMessageDelayed(0, 10000);
                }
            }
        }

        @Override
        public void onScanStarted() {
            // A started scan clears the radar, starts the sweep animation and closes the
            // Bluetooth-off dialog if it is showing.
            if (radarView != null) {
                radarView.resetAll();
                sweepLayout.startAnimation(sweepAnimation);
                sweepLayout.setVisibility(View.VISIBLE);
            }
            if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                bluetoothDialog.dismiss();
            }
        }

        @Override
        public void onScanFailed (TerminusBluetoothScanner.ScanFailType failType) {
            // Only the Bluetooth-disabled failure is handled; the dialog is built once, reused,
            // and dismissed before show when already visible.
            if (failType == TerminusBluetoothScanner.ScanFailType.BLUETOOTH_DISENABLE) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (bluetoothDialog == null) {
                        bluetoothDialog = new CustomDialog(activity);
                        bluetoothDialog.setTitle(getString(R.string.bluetooth_enable));
                        bluetoothDialog.setPositiveButton(R.string.setting_bluetooth, v -> openBluetoothSettings(activity, v));
                        bluetoothDialog.setNegativeButton(R.string.cancel, this::onEmptyClick);
                        bluetoothDialog.setCanceledOnTouchOutside(false);
                    }
                    if (bluetoothDialog.isShowing()) {
                        bluetoothDialog.dismiss();
                    }
                    bluetoothDialog.show();
                }
            }
        }
        void openBluetoothSettings(FragmentActivity activity, View target) {
            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
            activity.startActivity(intent);
        }
        void onEmptyClick (View target) {}
    };

    CustomDialog bluetoothDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK, whether from key pairing or the device list, is passed up
        // and closes this screen; the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public void startKeyPair(DeviceBean deviceBean) {
        // connecting stays true so onResume does not restart the scan when the pairing screen
        // returns.
        connecting = true;
        KeyPairFragment.startPairForResult(SearchDeviceFragment.this, deviceBean);
    }

    /**
     * Records the device for the bond receiver and pendingDevice, stops scanning, and shows a
     * connecting message with the device name, or its address when the name is empty. It then
     * calls BluetoothDevice.createBond via reflection.
     */
    public void createBond(BluetoothDevice device) {
        bondingDevice = device;
        pendingDevice = new DeviceBean(device, 0, LockKeyDatabase.getInstance().findTerminusKeyByMac(device.getAddress()) != null);
        stopSearch();
        hideLoading();
        String name = device.getName();
        showLoading(getString(R.string.firmware_btn_connecting) + ":" + (TextUtils.isEmpty(name) ? device.getAddress() : name));
        // Set after stopSearch, which clears it.
        connecting = true;
        try {
            Method method = null;
            try {
                method = BluetoothDevice.class.getMethod("createBond");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            method.invoke(device);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each address is handled once per scan; the validity check runs off the main thread and
     * addDevice receives its result.
     */
    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        if (!paused && !addressToDevice.containsKey(device.getAddress())) {
            addressToDevice.put(device.getAddress(), device);
            runAsync(() -> isAcceptable(device), result -> addDevice(rssi, device, result), SearchDeviceFragment::ignoreBondError);
        }
    }

    final Boolean isAcceptable(BluetoothDevice device) {
        return isDeviceValid(device);
    }

    /**
     * rssi is stored as an absolute value, so larger means weaker (-70 becomes 70). When the radar
     * is idle, the device starts a fresh queue and is shown at once. Otherwise it waits for
     * onDeviceAddEnd.
     */
    void addDevice(int rssi, BluetoothDevice device, Boolean isPlainLock) {
        if (isPlainLock) {
            rssi = Math.abs(rssi);
            boolean isBounded = LockKeyDatabase.getInstance().findTerminusKeyByMac(device.getAddress()) != null;
            DeviceBean b = new DeviceBean(device, rssi, isBounded);
            if (!radarView.isSearching()) {
                currentIndex = 0;
                deviceList.clear();
                deviceList.add(b);

                radarView.addDevice(b);
            } else {
                deviceList.add(b);
            }
        }
    }

    /**
     * Discards errors from the validity check; the device is then not queued, though its address
     * stays in addressToDevice until the next scan.
     */
    static void ignoreBondError(Throwable error) {
    }

    /**
     * Accepts a device only when both Utils checks pass, on its name and on its address.
     */
    protected boolean isDeviceValid(BluetoothDevice device) {
        return Utils.isPlainName(device.getName()) && Utils.isKnownLockMac(getContext(), device.getAddress());
    }

    /**
     * Called by the radar when it finishes drawing a device, and advances to the next queued one
     * if any. Example: with [A, B] and A shown at index 0, the first call shows B at index 1. The
     * second finds index 2 out of range and leaves the radar idle, so the next addDevice starts a
     * new queue.
     */
    @Override
    public void onDeviceAddEnd() {
        if (!paused) {
            currentIndex++;
            try {
                if (deviceList.size() > currentIndex) {
                    DeviceBean deviceBean = deviceList.get(currentIndex);
                    radarView.addDevice(deviceBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows a settings dialog asking the user to enable location permission for pairing.
        CustomDialog.showSettingsDialog(getActivity(), "请开启定位相关的权限，否则无法使用设备配对功能");
    }
    /**
     * 检查GPS是否已经打开
     */
    private void checkGpsEnabled() {
        // Checks GPS on API 23 and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationHelper.getInstance().isGpsEnabled(getContext())) {
            // Shown only on API 23 and later while GPS is off; the positive button opens location
            // settings.
            CustomDialog customDialog = new CustomDialog(getContext());
            customDialog.setTitle(R.string.gps_enable_hint);
            customDialog.setPositiveButton(0, this::openLocationSettings);
            customDialog.setNegativeButton(0, null);
            customDialog.show();
        }
    }

    /**
     * Tries the location source settings screen first; a failure on the general settings fallback
     * is ignored.
     */
    final void openLocationSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // fall back to the general settings screen
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                getContext().startActivity(intent);
            } catch (Exception ee) {

            }
        }
    }

}
