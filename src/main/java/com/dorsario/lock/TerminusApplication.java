/*
 * Application object that sets up libraries per process and tracks whether the app is in front.
 * onCreate stores the singleton, installs the crash handler, then picks a path by process name:
 * the main process gets full setup (push, time, analytics, session events, key manager, log
 * reporting, maps), while a process whose name contains ":nfc" gets only the shared library setup
 * plus NFC key callbacks. Lifecycle callbacks keep ActivityRegistry in step with created and
 * destroyed activities. Session events drive onAppStateChanged, which stamps the time of going to
 * the background and, after more than 30 seconds away, opens a password check on return.
 */
package com.dorsario.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.event.SessionEvent;
import com.dorsario.baselib.reporter.EventNames;
import com.dorsario.baselib.reporter.TSLAnalyticsManager;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.baselib.utils.AppInfoUtils;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.utils.HandlerUtils;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.utils.ProcessUtils;
import com.dorsario.baselib.utils.TimeUtils;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.baselib.util.FileUtils;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.jpush.TerminusKeyReceiver;
import com.dorsario.lock.key.opendoor.BootstrapScanHelper;
import com.dorsario.lock.keyaccess.KeyLogHelper;
import com.dorsario.lock.keyaccess.NfcKeyLoader;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.report.LockLogAdapterFactory;
import com.dorsario.lock.library.report.ReportManager;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.nfclibrary.CardEmulateService;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;
import com.dorsario.lock.nfclibrary.controller.NfcController;
import com.dorsario.lock.pass.rssi.RssiHelper;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.VerificationGesturePasswordFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.VerificationNumberPasswordFragment;
import com.dorsario.lock.utils.CrashHandler;
import com.dorsario.lock.utils.ServiceUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class TerminusApplication extends MultiDexApplication
        implements Application.ActivityLifecycleCallbacks, MessageHandler.MessageCallback {

    /**
     * Set in onCreate; null until the Application's onCreate has run in this process.
     */
    private static TerminusApplication instance;
    /**
     * Created only on the main-process path and stays null in other processes.
     */
    private MessageHandler appInitializer;
    /**
     * Holds the SessionEvent subscription made in initMainProcess; null outside the main process.
     */
    private ApiPresenter eventBus;
    private List pendingItems = new ArrayList<>();
    /**
     * Wall-clock millis of the last counted move to the background; 0 means none is pending, and
     * onAppStateChanged resets it once a long absence has been handled.
     */
    private long lastBackgroundTime;
    /**
     * When true, the return-from-background password screen is skipped; set from outside through
     * setSkipVerify.
     */
    private boolean skipVerify;
    /**
     * Guards ensureVersionChecked so checkVersionUpgrade completes at most once per process
     * lifetime.
     */
    private boolean versionChecked;
    /**
     * True only when onCreate took the main-process path; gates cache clearing in onLowMemory and
     * onTrimMemory.
     */
    private boolean mainProcess;

    public static TerminusApplication getInstance() {
        return instance;
    }

    /**
     * The application context under the name the tracking calls use; same object as getInstance().
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup, so getInstance and getAppContext already return this object
        // to code run during the init calls below.
        instance = this;

        CrashHandler.install(this);

        // A null process name is treated as the main process, as is a name equal to the package
        // name.
        String procName = ProcessUtils.getProcessName(this, Process.myPid());
        if (procName == null || procName.equals(getPackageName())) {
            mainProcess = true;
            initMainProcess(this);
        } else if (procName.contains(":nfc")) {
            initLibraries();
            // Gives the NFC controller its key-resolving and key-reporting callbacks, both built
            // around this application instance.
            NfcController.getInstance().setCallbacks(
                    TerminusApplicationNfcKeyFunc.create(this),
                    NfcKeyListener.create(this));
        }

        // Registered in every process, so ActivityRegistry tracks activities wherever they are
        // created.
        registerActivityLifecycleCallbacks(this);

        com.calrovia.ble.c_2.Mc().aU(getApplicationContext());
        com.calrovia.ble.c_2.Mc().aV(getApplicationContext());
        String logPath = FileUtils.getOrCreateDirectory(getApplicationContext(), "calrovia/log");
        com.calrovia.ble.c_2.Mc().e(logPath, "sky", "test");
        com.calrovia.ble.c_2.Mc().b(true, "calrovia bluetooth");

    }

    /**
     * Delegates to NfcKeyLoader with the card uid and the key to fill in; the key it returns is
     * what the caller receives.
     */
    ConciseNfcKey resolveNfcKey(String uid, ConciseNfcKey key) {
        return NfcKeyLoader.enrichKey(this, uid, key);
    }

    /**
     * Records the result of an NFC key use through KeyLogHelper; isSuccess marks whether the
     * attempt worked.
     */
    void updateNfcKey(final ConciseNfcKey nfcKey, final boolean isSuccess) {
        KeyLogHelper.reportKeyLog(this, nfcKey, isSuccess);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        ProcessUtils.getProcessName(this, Process.myPid());
    }

    private void initMainProcess(Context context) {
        // Runs first, giving this process the same base setup the ":nfc" process gets before the
        // main-only steps.
        initLibraries();

        initPush();

        //初始化时间
        TimeUtils.init(getApplicationContext());

        //初始化统计
        Analytics.init(this, false);

        //初始化TSLAnalyticsManager
        TSLAnalyticsManager.getInstance(this).init(false, ServiceManager.apiBaseUrl);

        appInitializer = new MessageHandler(this);

        eventBus = new ApiPresenter();
        // Events are delivered on the Android main thread, so the consumer's handling runs on the
        // UI thread.
        eventBus.subscribeEvent(SessionEvent.class, TerminusApplicationEventConsumer.create(this),
                rx.android.schedulers.AndroidSchedulers.mainThread());

        final TerminusApplication self = this;
        // initPassword runs 100 ms later through HandlerUtils rather than inside onCreate.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                self.initPassword();
            }
        }, 100);

        String model = android.os.Build.MODEL; // 手机型号

        // On one specific device model the card emulation service is started explicitly at launch;
        // other models skip this.
        if (("ONEPLUS A3010").equals(model)) {
            Intent service = new Intent(this, CardEmulateService.class);
            ServiceUtils.startServiceCompat(context, service);

        }

        NetStateReceiver.register(this);

        // The key manager is initialized on the main-process path, not on the ":nfc" one.
        UserKeyInfoManager.getInstance().init(this);

        // DBKeyLogBean records are reported through adapters built by LockLogAdapterFactory.
        ReportManager.getInstance(context).register(DBKeyLogBean.class,
                new LockLogAdapterFactory(context));

        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Shared by both process paths: logging at level 2 to file with debug logs off, app context
     * with the main and launcher activity classes, lock manager config, and the device id and
     * channel for DeviceFoundNotifier.
     */
    private void initLibraries() {

        AppContextHolder.setDebugLog(false);

        AppContextHolder.setLogLevel(2);

        AppContextHolder.setLogToFile(true);

        AppContextHolder.init(this,MainActivity.class,LauncherActivity.class);

        LockManager.getInstance(this).setConfig(false, true);

        DeviceFoundNotifier.setUdid(this, AppInfoUtils.getUdid(this));
        DeviceFoundNotifier.setChannel(this, AppInfoUtils.getChannel(this));
    }

    public void ensureVersionChecked(Context context) {
        // The flag is set after the check, so a check that throws leaves it false and a later call
        // tries again.
        if (!versionChecked) {
            checkVersionUpgrade(context);
            versionChecked = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onLowMemory() {
        // Caches are cleared only in the main process; other processes go straight to the
        // framework handling.
        if (mainProcess) {
            CacheManager.getInstance().clearMemoryCache();
            Glide.get(this).clearMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        if (mainProcess) {
            CacheManager.getInstance().clearMemoryCache();
            // Glide gets the trim level so it can scale what it frees, while CacheManager's memory
            // cache is cleared at every level.
            Glide.get(this).trimMemory(level);
        }
        super.onTrimMemory(level);
    }

    private void initPassword() {
        RssiHelper.copyDefaultFile(this, false);
    }

    private void initPush(){
        // Starts JPush and, for a logged-in user with a non-empty registration id, uploads that id
        // with the access token; the upload retries per RetryCountErrorFunc, runs on the
        // background scheduler and delivers on the main thread.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        JPushInterface.resumePush(this);

        // The id can still be empty right after init, in which case no upload happens here.
        String registerId = JPushInterface.getRegistrationID(TerminusApplication.this);
        if (UserSession.isLoggedIn(this) && !TextUtils.isEmpty(registerId)) {
            ServiceManager
                    .getInstance()
                    .getApiService()
                    .uploadRegistrationId(AppPreferences.getAccessToken(this), registerId)
                    .retry(RetryCountErrorFunc.getInstance())
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(TerminusApplicationBeanConsumer.create(this),
                            ThrowableLogConsumer.getInstance());
        }
    }




    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // activity.toString() is the key, which by default includes the identity hash, so each
        // instance gets its own entry and the same string removes it on destroy.
        ActivityRegistry.register(activity, activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityRegistry.unregister(activity.toString());
    }
    static Boolean shouldRetry(Integer count, Throwable cause) {
        // Retries only socket timeouts while the count is under 3: count 2 with a
        // SocketTimeoutException gives true, count 3 gives false, and other errors give false at
        // any count.
        return count < 3 && cause instanceof SocketTimeoutException;
    }

    final void onResultChecked(ApiResponse result) {
        // A failed response goes to TerminusKeyReceiver.logoutAndShowAlert with the log_in_again
        // string; a successful one does nothing.
        if (!result.isSuccess())
            TerminusKeyReceiver.logoutAndShowAlert(this, false, R.string.log_in_again);
    }

    static void logError(Throwable error) {

    }

    private void checkVersionUpgrade(Context context) {
        int savedVersion = AppPreferences.getVersionCode(context, 0);
        int currentVersion = DeviceInfo.getVersionCode(context);
        // Writes the current code when it is newer than a saved nonzero value or when none was
        // saved: saved 12 and current 13 writes 13, saved 0 and current 5 writes 5, and an equal
        // or lower current code writes nothing.
        if (currentVersion > savedVersion && savedVersion > 0) {
            AppPreferences.setVersionCode(context, currentVersion);
        } else if (savedVersion == 0 && currentVersion > 0) {
            AppPreferences.setVersionCode(context, currentVersion);
        }
    }

    public long getLastBackgroundTime() {
        return lastBackgroundTime;
    }

    public void clearLastBackgroundTime() {
        // Back to 0 means the next foreground event shows no password check and logs no foreground
        // event.
        lastBackgroundTime = 0;
    }

    final void onAppStateChanged(SessionEvent event) {
        // 0: app came to the foreground
        if (event.state == 0) {
            BootstrapScanHelper.getInstance(this).start();

            // A 0 timestamp means no counted background period, so neither the check nor the
            // foreground analytics event fires.
            if (lastBackgroundTime != 0) {
                // Needs more than 30000 ms away: 31000 ms triggers, while exactly 30000 ms does
                // not and keeps the timestamp for the next foreground event.
                if (System.currentTimeMillis() - lastBackgroundTime > 30 * 1000) {
                    ContextWrapper activity = DeviceInfo.getTopActivity();
                    boolean back = false;
                    // With no top activity the screen is launched from the application context,
                    // and extra.is.back is set to true.
                    if (activity == null) {
                        activity = this;
                        back = true;
                    }

                    if (!skipVerify) {
                        Bundle args = new Bundle();
                        args.putBoolean("extra.is.back", back);
                        // The number password wins; the gesture screen opens only when no number
                        // password is saved, and nothing opens when neither is set.
                        if (!TextUtils.isEmpty(AppPreferences.getNumberPassword(this))) {
                            VerificationNumberPasswordFragment.launch(activity, args);
                        } else if (!TextUtils.isEmpty(AppPreferences.getGesturePassword(this))) {
                            VerificationGesturePasswordFragment.launch(activity, args);
                        }
                    }

                    // Cleared whether or not a screen was shown, so one background period leads to
                    // at most one check.
                    lastBackgroundTime = 0;
                }

                // Sits inside the non-zero branch, so the foreground event is logged even when the
                // 30-second limit is not reached.
                TSLAnalyticsManager.getInstance(this).onEvent(EventNames.enterForeground, null,
                        TSLAnalyticsManager.AnalyticsManagerOptions.AnalyticsManagerForce);

            }
        // 1: app went to the background
        } else if (event.state == 1) {
            // An ignored background move leaves lastBackgroundTime unchanged and keeps the
            // bootstrap scan running.
            if (!DeviceInfo.isBackgroundIgnored()) {
                lastBackgroundTime = System.currentTimeMillis();
                TSLAnalyticsManager.getInstance(this).onEvent(EventNames.enterBackground, null,
                        TSLAnalyticsManager.AnalyticsManagerOptions.AnalyticsManagerForce);
                BootstrapScanHelper.getInstance(this).stop();
            }
        }
    }

    public void setSkipVerify(boolean skip) {
        skipVerify = skip;
    }
}
