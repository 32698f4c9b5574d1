/*
 * Hosts the app's two main tabs, pass and me, and routes everything that reaches the app through
 * them: launch and new intents, activity results, handler messages and bus events. On creation it
 * starts a startup chain on its MessageHandler (message 1000, then 1001 after 600 ms) that syncs
 * push messages and checks for a new version when the network is up. Door-open requests from
 * intents, notifications or quick actions either pass through gesture or number password
 * verification or go to openDoorQuick and showKey, which hand the key to the DefaultPassFragment
 * inside the pass tab. It also manages the announcement board overlay, a double back-press exit
 * with a 2.5 s window, and location permission prompts.
 */
package com.dorsario.lock.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.calrovia.ble.c_2;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.event.SessionEvent;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.util.Logger;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.PermissionHelper;
import com.dorsario.component.helper.ViewUtils;
import com.dorsario.component.qrcode.QrcodeScannerActivity;
import com.dorsario.component.tab.TabFragmentActivity;
import com.dorsario.component.tab.TabInfo;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.bean.VersionUpdateBean;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.jpush.PushTypeBean;
import com.dorsario.lock.jpush.TerminusKeyReceiver;
import com.dorsario.lock.key.KeyApplyFragment;
import com.dorsario.lock.key.KeyListDialogFragment;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.message.event.MessageEvent;
import com.dorsario.lock.message.fragments.AnnounceBoardFragment;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.notification.DoorOpener;
import com.dorsario.lock.pass.DefaultPassFragment;
import com.dorsario.lock.pass.MainPassFragment;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.VerificationGesturePasswordFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.VerificationNumberPasswordFragment;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.user.VariantPlaceholder;
import com.dorsario.lock.user.fragment.MeFragment;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.lock.utils.NfcGuideUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Receives its Handler messages through MessageHandler.MessageCallback and permission outcomes
 * through the EasyPermissions callbacks.
 */
public class MainActivity extends TabFragmentActivity implements MessageHandler.MessageCallback, EasyPermissions.PermissionCallbacks {
    private static final boolean DEBUG = AppContextHolder.isDebug();
    /**
     * Static flags shared by every instance; onAnnounce and showAnnounceBoard read and flip them
     * to decide whether an arriving announcement is shown at once or deferred until request 101
     * returns.
     */
    public static boolean sAnnounceShown = false;
    public static boolean sShowAnnounce = true;
    private List<Object> announceList;
    /**
     * Called from onActivityResult when request 101 comes back, whether with OK or cancelled.
     */
    private MainActivityTaskListener announceListener;
    private Calendar calendar = Calendar.getInstance();
    private int dayOfMonth;
    private Handler mHandler;
    /**
     * Set at the start of onCreate and read only by the debug startup-time log in message 1000.
     */
    private long mStartTime;
    private final int maxRetries = 3;
    private int month;
    private PopupWindow popupWindow;
    /**
     * Back-press exit state: exitPrompted opens the 2.5 s window for a second press, and message
     * 1002 resets both fields.
     */
    private Toast exitToast = null;
    private boolean exitPrompted;
    private int year;

    /**
     * Empty error handlers passed to the version check and push sync requests, so failures from
     * those requests produce no output.
     */
    static void logFailure(Throwable t) {
    }

    static void logThrowable(Throwable t) {
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based) and DAY_OF_MONTH, read once when the
     * activity object is constructed.
     */
    public MainActivity() {
        this.year = this.calendar.get(1);
        this.month = this.calendar.get(2);
        this.dayOfMonth = this.calendar.get(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the debug startup log also counts the base class setup.
        this.mStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        DeviceInfo.setAppExiting(false);
        TerminusApplication.getInstance().ensureVersionChecked(this);
        // Must be created before the startup message is sent and before handleIntent, which posts
        // delayed work on this handler.
        this.mHandler = new MessageHandler(this);
        this.mViewPager.setViewTouchMode(true);
        // Message 1000 logs the startup time in debug builds and queues 1001 600 ms later, which
        // runs onStartupReady.
        this.mHandler.obtainMessage(1000).sendToTarget();
        subscribeEvent(SessionEvent.class, this::onSessionEvent);
        subscribeEvent(MessageEvent.class, this::onAnnounce);
        subscribeEvent(LoginSuccessEvent.class, this::onLoginSuccess);
        // The launch intent counts as not coming from the user, so a set password always requires
        // verification and key opening is delayed 400 ms.
        handleIntent(getIntent(), false);
        boolean isQuick = AppPreferences.isQuick(getApplicationContext());
        if (isQuick) {
            DoorOpener.showNotification(getApplicationContext());
        }
        // KeyResult events from the bus are observed on the main thread and recorded by
        // onOpenDoorSuccess; no error handler is given.
        subscribe(EventBusHelper.getInstance().toObservable(KeyResult.class).observeOn(SchedulerProvider.mainThread()), this::onOpenDoorSuccess, null);
        subscribeEvent(UserInfo.class, this::dismissPopups);
        // Without an access token the login screen is started; the bluetooth prompt is only
        // scheduled for users who have a token.
        if (!AppPreferences.hasAccessToken(getApplication())) {
            LoginFragment.startLogin(getApplicationContext());
        } else {
            scheduleBluetoothCheck();
        }
        // Stores whether the device has the NFC host card emulation feature.
        AppPreferences.setSupportNfc(this, getPackageManager().hasSystemFeature("android.hardware.nfc.hce"));
        if (UserSession.isLoggedIn(this)) {
            PermissionHelper.requestPermission(this, 101, "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int setupTabs(ArrayList<TabInfo> tabs) {
        // The pass tab comes first; showKey looks it up with getTabFragment(0) and onResume starts
        // bluetooth scanning only while tab 0 is current.
        tabs.add(new TabInfo(0, getString(R.string.pass_tab_title), R.drawable.indicator_pass, MainPassFragment.class));
        tabs.add(new TabInfo(3, getString(R.string.me_tab_title), R.drawable.indicator_mine, MeFragment.class));
        return 0;
    }

    private void onLoginSuccess(LoginSuccessEvent loginSuccessEvent) {
        requestLocationPermission(loginSuccessEvent);
        syncAccount(getApplicationContext());
    }

    /**
     * Only when bluetooth is off, posts the enable dialog one second later on the handler.
     */
    private void scheduleBluetoothCheck() {
        if (!OpenDoorChecker.isBluetoothEnabled()) {
            this.mHandler.postDelayed(this::openLockPermission, 1000L);
        }
    }

    private void openLockPermission() {
        OpenDoorChecker.showBluetoothDialog(this);
    }

    /**
     * Runs on each UserInfo event: dismisses any ad dialog, printing and ignoring failures, then
     * any showing popup. Returns true when there was no popup to close and false after closing
     * one.
     */
    private boolean dismissPopups(UserInfo userInfo) {
        if (AdCacheManager.getInstance().getDialogFragment() != null) {
            try {
                AdCacheManager.getInstance().getDialogFragment().dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.popupWindow == null || !this.popupWindow.isShowing()) {
            return true;
        }
        this.popupWindow.dismiss();
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The check.bluetooth extra re-runs the delayed bluetooth prompt before the intent is
        // handled as a user action.
        if (intent.hasExtra("check.bluetooth")) {
            scheduleBluetoothCheck();
        }
        handleIntent(intent, true);
    }

    private void requestLocationPermission(LoginSuccessEvent loginSuccessEvent) {
        PermissionHelper.requestPermission(this, 101, "android.permission.ACCESS_FINE_LOCATION");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Called for any request whose permissions were refused, including request 101 for fine
     * location, and shows a dialog pointing to settings.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CustomDialog.showSettingsDialogOptionalFinish(this, false, "请开启定位相关的权限，否则无法使用附近搜索等相关功能");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; among cancelled results (0) only request 101 matters, and it
        // still notifies the announcement listener.
        if (resultCode == -1) {
            switch (requestCode) {
                case 100:
                    this.mViewPager.setCurrentItem(2, false);
                    return;
                case 101:
                    if (this.announceListener != null) {
                        this.announceListener.onAnnounceClosed();
                        return;
                    }
                    return;
                case 500:
                    KeyApplyFragment.start(this);
                    return;
                case 501:
                    // Request 501 is the QR scanner from openQrScanner. Text with a URI scheme,
                    // such as one starting with https:, is dispatched like a deep link with the
                    // raw text in extra.qrcode_result; text without a scheme is ignored.
                    String result = data.getStringExtra("qrcode_result");
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    Uri uri = Uri.parse(result);
                    if (!TextUtils.isEmpty(uri.getScheme())) {
                        Bundle extras = new Bundle();
                        extras.putString("extra.qrcode_result", result);
                        LauncherActivity.dispatchUri(uri, extras, getIntent(), this);
                        return;
                    }
                    return;
                case 502:
                case 503:
                    // Requests 502 and 503 are the gesture and number password screens started in
                    // handleIntent; their result data is handled as a user key intent, so the door
                    // opens without the 400 ms delay.
                    if (data != null) {
                        handleKeyIntent(data, true);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == 0 && requestCode == 101 && this.announceListener != null) {
            this.announceListener.onAnnounceClosed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is re-checked on every resume, not only in onCreate.
        if (!AppPreferences.hasAccessToken(getApplication())) {
            LoginFragment.startLogin(getApplicationContext());
        }
        // The exiting flag set by the back-press exit or by the forced update dialog makes a
        // resumed instance finish as well.
        if (DeviceInfo.isAppExiting()) {
            finish();
        }
        if (getCurrentTab() == 0) {
            BluetoothScanner.getInstance(this).startScan();
        }
    }

    private void handleIntent(Intent intent, boolean fromUser) {
        if (intent != null) {
            if ("open_door".equals(intent.getAction())) {
                // A password counts as set when its stored value is non-empty; with neither set
                // the key intent is handled directly.
                boolean isGPer = !TextUtils.isEmpty(AppPreferences.getGesturePassword(this));
                boolean isNPer = !TextUtils.isEmpty(AppPreferences.getNumberPassword(this));
                if (!isGPer && !isNPer) {
                    handleKeyIntent(intent, fromUser);
                } else {
                    long lastBackgroundTime = TerminusApplication.getInstance().getLastBackgroundTime();
                    // Verification is required when the intent is not from the user, or when a
                    // background time exists and is either negative or more than 30 s old; a zero
                    // time or a return within 30 s opens directly. Example: backgrounded 45 s ago
                    // gives 45000 > 30000, so the password screen is shown.
                    if ((lastBackgroundTime != 0 && (lastBackgroundTime <= 0 || System.currentTimeMillis() - lastBackgroundTime > 30000)) || !fromUser) {
                        Bundle bundle = new Bundle();
                        // The original intent goes to the verification screen under extra.actions;
                        // its result comes back as request 502 or 503.
                        bundle.putParcelable("extra.actions", intent);
                        // A gesture password takes precedence when both passwords are set.
                        if (isGPer) {
                            VerificationGesturePasswordFragment.start(this, bundle, 502);
                            AppPreferences.setQuickMode(this, true);
                        } else if (isNPer) {
                            VerificationNumberPasswordFragment.start(this, bundle, 503);
                            AppPreferences.setQuickMode(this, true);
                        }
                        TerminusApplication.getInstance().setSkipVerify(true);
                    } else {
                        handleKeyIntent(intent, fromUser);
                        // The stored background time is cleared after a direct open.
                        TerminusApplication.getInstance().clearLastBackgroundTime();
                    }
                }
            }
            // Tab change, action and URI handling exclude each other and run after any open_door
            // handling; the tab index defaults to 1 and is ignored when the indicator has no such
            // tab.
            if (intent.hasExtra("extra.change_tab")) {
                int index = intent.getIntExtra("extra.change_tab", 1);
                if (((MainTabIndicator) this.mTabIndicator).hasTab(index)) {
                    this.mViewPager.setCurrentItem(index, false);
                }
            } else if (intent.hasExtra("extra.action")) {
                handleAction(intent.getIntExtra("extra.action", -1), intent);
            } else {
                Uri data = intent.getData();
                if (data != null) {
                    // Any other intent carrying data is dispatched as a deep link together with
                    // its params extra.
                    LauncherActivity.dispatchUri(data, (Bundle) intent.getParcelableExtra("params"), intent, this);
                }
            }
        }
    }

    /**
     * Finds DefaultPassFragment by tag among the pass tab's child fragments and does nothing if
     * the tab or that fragment is not created yet. A null target is passed on as is.
     */
    private void showKey(WraperKey target) {
        MainPassFragment passFragment = (MainPassFragment) getTabFragment(0);
        if (passFragment != null) {
            Fragment fragment = passFragment.getChildFragmentManager().findFragmentByTag("DefaultPassFragment");
            if (fragment != null) {
                ((DefaultPassFragment) fragment).requestOpenDoor(target);
            }
        }
    }

    /**
     * Opens a specific key when the intent names one, then starts the quick-open path for notify,
     * shake or one-key extras. User intents act at once; others wait 400 ms, through a posted
     * runnable for the key and message 1003 for the quick open.
     */
    private void handleKeyIntent(Intent intent, boolean fromUser) {
        if (intent.hasExtra("extra.key.id")) {
            // The lookup id falls back to key_mac when key_id is empty; an unknown id shows the
            // invalid key toast instead of opening.
            String keyId = intent.getStringExtra("key_id");
            if (TextUtils.isEmpty(keyId)) {
                keyId = intent.getStringExtra("key_mac");
            }
            KeyBean key = LockKeyDatabase.getInstance().findKeyById(keyId);
            if (key != null) {
                this.mHandler.postDelayed(() -> openKey(key), fromUser ? 0L : 400L);
            } else {
                ToastUtils.show(getString(R.string.key_invalid), this);
            }
        }
        if (fromUser) {
            if (intent.hasExtra("extra.notify")) {
                openDoorQuick();
            } else if (intent.hasExtra("extra.shake")) {
                openDoorQuick();
            } else if (intent.hasExtra("extra.one_key")) {
                openDoorQuick();
            }
        } else {
            // When none of the three extras is present obj stays null and handleMessage ignores
            // the message; onDestroy removes pending 1003 messages.
            Message message = this.mHandler.obtainMessage(1003);
            if (intent.hasExtra("extra.shake")) {
                message.obj = "extra.shake";
            } else if (intent.hasExtra("extra.notify")) {
                message.obj = "extra.notify";
            } else if (intent.hasExtra("extra.one_key")) {
                message.obj = "extra.one_key";
            }
            this.mHandler.sendMessageDelayed(message, 400L);
        }
    }

    private void openKey(KeyBean key) {
        showKey(new WraperKey(key));
    }

    /**
     * Only action 2 has an effect, and it finishes the activity.
     */
    private void handleAction(int action, Intent intent) {
        switch (action) {
            case 2:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving once the activity is finishing are ignored.
        if (!isFinishing()) {
            switch (msg.what) {
                case 1000:
                    if (DEBUG) {
                        Logger.d("MainActivity", "startup take time: " + (System.currentTimeMillis() - this.mStartTime));
                    }
                    this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1001), 600L);
                    return;
                case 1001:
                    onStartupReady();
                    return;
                case 1002:
                    // Message 1002 arrives 2.5 s after the first back press and closes the exit
                    // window.
                    this.exitPrompted = false;
                    this.exitToast = null;
                    return;
                case 1003:
                    if ("extra.notify".equals(msg.obj)) {
                        openDoorQuick();
                        return;
                    } else if ("extra.shake".equals(msg.obj)) {
                        openDoorQuick();
                        return;
                    } else if ("extra.one_key".equals(msg.obj)) {
                        openDoorQuick();
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    private void onStartupReady() {
        checkNetworkAndSync(getApplicationContext());
    }

    private void checkNetworkAndSync(Context context) {
        // Without a network neither the push sync nor the version check runs at startup.
        if (NetworkUtils.isNetworkAvailable(context)) {
            syncAccount(context);
            checkVersion();
        }
    }

    private void checkVersion() {
        // Asks for version info at most once per calendar day compared with the saved update time,
        // which recordClick writes when the user cancels the update dialog.
        if (!TimeUtils.isSameDay(AppPreferences.getUpdateTime(getApplicationContext()), System.currentTimeMillis())) {
            sendRequest(ServiceManager.getInstance().getDoorService().checkVersion(""), this::showUpdateDialog, MainActivity::logFailure);
        }
    }

    private void showUpdateDialog(VersionUpdateBean bean) {
        // Nothing happens unless the server marks an update; otherwise the new version is saved,
        // an update flag is cleared and a VariantPlaceholder event is posted before the dialog
        // shows.
        if (bean.isUpdate) {
            AppPreferences.setUpdate(getApplication(), bean.currentVersion);
            AppPreferences.setUpdates(getApplication(), false);
            EventBusHelper.getInstance().post(new VariantPlaceholder());
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(getString(R.string.discover_new_version));
            dialog.setMessage(bean.description);
            // Gravity 3 is Gravity.LEFT, which left-aligns the release notes.
            dialog.getMessageView().setGravity(3);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton(R.string.version_update_now, v -> openDownload(bean, v));
            // Update code "3" hides the cancel button, and when the dialog is dismissed the app
            // exits through onExitConfirmed; other codes offer a cancel button that records the
            // time.
            if (TextUtils.equals(bean.updateCode, "3")) {
                dialog.setNegativeVisible(false);
                dialog.setOnDismissListener(this::onExitConfirmed);
            } else {
                dialog.setNegativeButton(R.string.version_update_cancel, this::recordClick);
            }
            dialog.show();
        }
    }

    private void openDownload(VersionUpdateBean bean, View v) {
        Uri downloadUri;
        // Prefers the direct download address and falls back to the web page address; a failure to
        // start a viewer is printed and ignored.
        if (!TextUtils.isEmpty(bean.downloadAddress)) {
            downloadUri = Uri.parse(bean.downloadAddress);
        } else {
            downloadUri = Uri.parse(bean.htmlAddress);
        }
        try {
            startActivity(new Intent("android.intent.action.VIEW", downloadUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordClick(View v) {
        // Saving the current time here suppresses checkVersion for the rest of the day.
        AppPreferences.setUpdateTime(getApplicationContext(), System.currentTimeMillis());
    }

    private void syncAccount(Context context) {
        if (UserSession.isLoggedIn(context)) {
            // Only for a logged-in user; results go to onPushReceived and failures to the empty
            // logThrowable.
            sendRequest(ServiceManager.getInstance().getAccountService().getPushMessages("111"), list -> onPushReceived(context, list), MainActivity::logThrowable);
        }
    }

    private void onPushReceived(Context context, ArrayList<PushTypeBean> keyList) {
        dispatchPush(context, keyList);
        // Warn when the phone clock is more than an hour off the server time
        if (Math.abs(ApiResponse.currentTimeMillis() - System.currentTimeMillis()) > 3600000L) {
            // Example: a difference of 5400000 ms (90 minutes) exceeds 3600000 and shows the
            // toast, while 59 minutes does not.
            ToastUtils.show("手机时间异常，请调整正确的时间，避免开锁失败", this);
        }
    }

    private void dispatchPush(Context context, ArrayList<PushTypeBean> keyList) {
        // Processing of the push list is wrapped in a callable and subscribed with no result or
        // error handler.
        subscribe(RequestHelper.fromCallable(() -> receivePushKeys(keyList, context)), null, null);
    }

    private static Object receivePushKeys(ArrayList<PushTypeBean> keyList, Context context) {
        Iterator<PushTypeBean> it = keyList.iterator();
        while (it.hasNext()) {
            PushTypeBean bean = it.next();
            // Each item's type code is handed to the key receiver one by one in list order.
            TerminusKeyReceiver.handleCode(context, bean.type, false);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The base class gets the press first; then an open announcement board takes it; otherwise
        // the first press shows a prompt and opens a 2.5 s window, and a second press within it
        // marks the app exiting and finishes.
        if (!handleBackPressed()) {
            AnnounceBoardFragment board = getAnnounceBoard();
            if (board != null) {
                board.onBackClick();
            } else if (!this.exitPrompted) {
                this.mHandler.sendEmptyMessageDelayed(1002, 2500L);
                this.exitPrompted = true;
                this.exitToast = ToastUtils.show(getString(R.string.exit_app_prompt), this);
            } else {
                if (this.exitToast != null) {
                    this.exitToast.cancel();
                    this.exitToast = null;
                }
                // Marking the app as exiting makes onResume finish any instance that comes back
                // later.
                DeviceInfo.setAppExiting(true);
                finish();
            }
        }
    }

    /**
     * Dismiss handler of the forced update dialog; it exits the same way as a confirmed back
     * press.
     */
    private void onExitConfirmed(DialogInterface dialog) {
        if (this.exitToast != null) {
            this.exitToast.cancel();
            this.exitToast = null;
        }
        DeviceInfo.setAppExiting(true);
        finish();
    }

    private void onSessionEvent(SessionEvent sessionEvent) {
        // Only code 0 is handled: it shows the kick-out dialog when enabled, on the top activity
        // or else this one, and starts a fresh push sync.
        if (sessionEvent.code == 0) {
            if (AppPreferences.isShowKickout(this)) {
                Activity activity = DeviceInfo.getTopActivity();
                TerminusKeyReceiver.showAlertDialog(activity != null ? activity : this, R.string.log_in_again);
            }
            syncAccount(getApplicationContext());
        }
    }

    private AnnounceBoardFragment getAnnounceBoard() {
        // The tag matches the one used when showAnnounceBoard adds the board.
        return (AnnounceBoardFragment) getSupportFragmentManager().findFragmentByTag("AnnounceBoard");
    }

    public List<Object> getAnnounceList() {
        return this.announceList;
    }

    public void setAnnounceList(List<Object> announceList2) {
        this.announceList = announceList2;
    }

    public void setAnnounceListener(MainActivityTaskListener announceListener2) {
        this.announceListener = announceListener2;
    }

    public MainActivityTaskListener getAnnounceListener() {
        return this.announceListener;
    }

    private void onAnnounce(MessageEvent event) {
        // Ignored while a board is already showing. When sShowAnnounce is true the items are
        // stored and display waits for request 101 to return, through the installed listener;
        // otherwise the board is shown at once.
        if (getAnnounceBoard() == null) {
            this.announceList = event.items;
            if (sShowAnnounce) {
                sAnnounceShown = true;
                setAnnounceListener(this::clearAnnounceListener);
                return;
            }
            showAnnounceBoard();
        }
    }

    /**
     * The listener clears itself before showing the board, so it fires only once.
     */
    private void clearAnnounceListener() {
        this.announceListener = null;
        showAnnounceBoard();
    }

    /**
     * Adds the board only for a logged-in user, committing with state loss allowed so it can run
     * after the state is saved. Then, if sShowAnnounce is true, sAnnounceShown is reset and the
     * flags stay; if it is false, sShowAnnounce becomes true.
     */
    private void showAnnounceBoard() {
        boolean z = true;
        if (UserSession.isLoggedIn(this)) {
            FragmentManager fm = getSupportFragmentManager();
            AnnounceBoardFragment board = new AnnounceBoardFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.root_container, board, "AnnounceBoard");
            transaction.commitAllowingStateLoss();
        }
        if (sShowAnnounce) {
            sAnnounceShown = false;
            return;
        }
        if (sShowAnnounce) {
            z = false;
        }
        sShowAnnounce = z;
    }

    public void openQrScanner() {
        // The scan result comes back as request 501 in onActivityResult.
        startActivityForResult(new Intent(this, QrcodeScannerActivity.class), 501);
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Pass", "扫一扫");
    }

    public void openKeyList() {
        KeyListDialogFragment.showDialog(getSupportFragmentManager());
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Pass", "钥匙列表");
    }

    public void openKeyManage() {
        KeyManageFragment.openKeyList(this);
        Analytics.onEvent(TerminusApplication.getInstance(), "Click_Pass", "钥匙管理");
    }

    public void onOpenDoorSuccess(KeyResult result) {
        // Stores the key that opened the door as JSON as the last key, then lets the NFC helper
        // decide whether to show its guide for that key.
        AppPreferences.setLastKey(this, GsonHolder.getGson().toJson(result.key));
        NfcGuideUtils.showNfcGuideIfNeeded(this, result.key);
        Analytics.onEvent(getApplicationContext(), "Click_Main_Openbutton", "开锁（成功）");
    }

    private void openDoorQuick() {
        // With no visible keys a logged-out user goes to login and a logged-in one gets nothing;
        // with keys but bluetooth off the bluetooth dialog shows; one key is opened directly, and
        // with more showKey receives null.
        ArrayList<KeyBean> keys = LockKeyDatabase.getInstance().findVisibleKeys();
        // A null key list counts as zero keys.
        int keyCount = keys == null ? 0 : keys.size();
        if (keyCount <= 0) {
            if (!UserSession.isLoggedIn(getApplicationContext())) {
                LoginFragment.startLogin(this);
            }
        } else if (!OpenDoorChecker.isBluetoothEnabled()) {
            OpenDoorChecker.showBluetoothDialog(this);
        } else {
            Analytics.onEvent(this, "Click_Main_Openbutton", "点击OPEN");
            if (keyCount == 1) {
                showKey(new WraperKey(keys.get(0)));
            } else {
                showKey((WraperKey) null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.setEnabled(false);
        // Pending quick-open messages are removed so they cannot run after the activity is
        // destroyed.
        this.mHandler.removeMessages(1003);
        c_2.Mc().Mi();
    }

    /**
     * Notified when request 101 returns; onAnnounce uses it to show a deferred announcement board.
     */
    public interface MainActivityTaskListener {
        void onAnnounceClosed();
    }
}
