/*
 * Process-wide singleton that runs a lock-open attempt for a KeyBean and tracks which keys have
 * their lock nearby from Bluetooth scan results. openKey chooses a path from the key's flags:
 * terminus keys open by MAC, time-limited cipher keys get a validity-window check, authType 0 keys
 * are first verified by a server request, and the rest open by cipher. LockManager reports back
 * through onResponse and onError, which post to the handler before clearing opening and notifying
 * the OpenListener. The same handler runs self-repeating loops that copy signal strength into keys
 * and drop keys of devices not seen for 15 s. currentKey is set by openKey and read by every
 * callback, so callbacks expect openKey to have run first.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.event.BusEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.ParkingLockResponse;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 开锁管理类
 */

public class OneKeyManager implements MessageHandler.MessageCallback, LockCallback {
    private static String TAG = "OneKeyManager";

    /**
     * Handler message codes; each handleMessage case reposts its own code, so each one forms a
     * loop that keeps running once started.
     */
    private static final int MSG_WHAT_SCAN_RSSI = 10;
    private static final int MSG_WHAT_REMOVE_EXPIRED = 12;
    /**
     * Set on the first getInstance call and kept for the life of the process.
     */
    private static OneKeyManager instance;
    private OpenListener listener;
    private Context mContext;
    private Subscription subscription;
    /**
     * True from the start of openKey until a success result or notifyFailure; while true the
     * expiry loop leaves devices and nearbyKeys untouched.
     */
    private boolean opening = false;
    private KeyBean currentKey;
    /**
     * Every known key by id; the scan loops search it by MAC and by groupId.
     */
    private Map<String, KeyBean> allKeys = new HashMap<>();
    /**
     * Keys whose lock was recently seen, keyed by id; keys sharing a positive groupId are added
     * and removed together.
     */
    private Map<String, KeyBean> nearbyKeys = new HashMap<>();
    private MessageHandler handler = new MessageHandler(this);
    private BluetoothScanner scanner;
    /**
     * Multiplies the 100 ms base delay of the RSSI loop, e.g. 1.5 gives a 150 ms period.
     */
    private float scanIntervalFactor;
    private LockManager lockManager;
    /**
     * Wall-clock milliseconds at which the latest openKey started its attempt.
     */
    long startOpenTime;

    /**
     * Posted on the event bus when a terminus key fails with code 4001; it carries no data.
     */
    public static class OneKeyEvent implements BusEvent {
        public OneKeyEvent() {
        }
    }

    /**
     * Builds the singleton on the first call; later calls ignore their context argument.
     */
    public static OneKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new OneKeyManager(context);
        }
        return instance;
    }


    private OneKeyManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
        init();
    }


    private void init() {
        scanner = BluetoothScanner.getInstance(mContext);
        lockManager = LockManager.getInstance(mContext);
        // Starts the expiry loop one second after creation; handleMessage then repeats it every
        // two seconds.
        handler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_EXPIRED, 1000);
    }


    /**
     * LockManager callback; the result is handled through the handler's queue, in order with the
     * scan loops, rather than on the caller's thread.
     */
    @Override
    public void onResponse(final LockResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEvent(result);
            }
        });
    }

    /**
     * A ParkingLockResponse only reports the parking lock's open state on the event bus and leaves
     * opening set; any other result counts as a successful open.
     */
    final void handleEvent(LockResult result) {
        if (result instanceof ParkingLockResponse) {
            ParkingLockResponse res = (ParkingLockResponse) result;
            EventBusHelper.getInstance().post(new AutoLockDialogFragment.AutoLockStateEvent(currentKey, res.isOpened()));
        } else {
            opening = false;
            if (listener != null) {
                listener.onOpenSuccess(currentKey);
            }
            Analytics.onEvent(mContext, "Click_Main_Openbutton", "开锁（成功）");
        }
    }


    @Override
    public void onError(int errCode) {
        // The error text is resolved on the calling thread before the post, so the posted work
        // only needs the code and text.
        final String errMsg = LockResult.getErrorMessage(mContext, errCode);
        final int errorCode = errCode;
        handler.post(new Runnable() {

            @Override
            public void run() {
                handleOpenError(errorCode, errMsg);
            }
        });
    }

    /**
     * Every code reaches notifyFailure with the key name in brackets, e.g. name Gate and text
     * timeout give 【Gate】timeout; code 4001 on a terminus key also posts OneKeyEvent, and 110002
     * also dismisses the auto-lock dialog.
     */
    final void handleOpenError(int errorCode, String errMsg) {
        if (errorCode == 4001 && currentKey.isTerminusKey) {
            EventBusHelper.getInstance().post(new OneKeyEvent());
        }
        if (errorCode == 110002) {
            notifyFailure(errorCode, "【" + currentKey.name + "】" + errMsg);
            EventBusHelper.getInstance().post(new AutoLockDialogFragment.AutoLockDismissEvent());
        } else {
            notifyFailure(errorCode, "【" + currentKey.name + "】" + errMsg);
        }
    }


    public boolean isOpening() {
        return opening;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_SCAN_RSSI:
                // Reposting before the update keeps the loop going; the delay is truncated to
                // whole milliseconds, e.g. factor 2.5 gives 250 ms.
                handler.sendEmptyMessageDelayed(MSG_WHAT_SCAN_RSSI, (long) (100 * scanIntervalFactor));
                updateRssi();
                break;

            case MSG_WHAT_REMOVE_EXPIRED:
                handler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_EXPIRED, 2000);
                // Expiry is skipped during an open so the device being opened is not dropped
                // mid-attempt.
                if (!isOpening()) {
                    removeExpiredDevices();
                }
                break;

        }
    }


    /**
     * A device is expired only when more than 15 s have passed since its timestamp, e.g. 16000 ms
     * old is removed but exactly 15000 ms is kept; its keys and their group members leave
     * nearbyKeys.
     */
    private void removeExpiredDevices() {
        long now = System.currentTimeMillis();
        for (ScanDevice device : scanner.getDevices()) {
            if (now - device.getTimestamp() > 15 * 1000) {
                String mac = device.getAddress();
                scanner.removeDevice(mac);
                for (KeyBean bean : getKeysByMac(mac)) {
                    nearbyKeys.remove(bean.id);
                    if (bean.groupId > 0) {
                        for (KeyBean item : allKeys.values()) {
                            if (item.groupId == bean.groupId) {
                                nearbyKeys.remove(item.id);
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * Drops the previous verifyKey request so its result cannot arrive after a newer open has
     * started.
     */
    private void cancelSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The listener is called while opening is still true; it is cleared only afterwards.
     */
    void notifyFailure(final int errorCode, final String errMsg) {
        if (listener != null) {
            listener.onOpenFailed(errorCode, errMsg);
        }
        opening = false;
        Analytics.onEvent(mContext, "Click_Main_Openbutton", "开锁（失败）");
    }


    /**
     * Linear scan returning a new set each call, empty when nothing matches; TextUtils.equals
     * treats two null MACs as equal.
     */
    private Set<KeyBean> getKeysByMac(String mac) {
        Set<KeyBean> keys = new HashSet<>();
        for (KeyBean bean : allKeys.values()) {
            if (TextUtils.equals(mac, bean.mac)) {
                keys.add(bean);
            }
        }
        return keys;
    }

    private void updateRssi() {
        for (ScanDevice device : scanner.getDevices()) {
            String mac = device.getAddress();
            // Devices rejected by Utils.isKnownLockMac are only logged and never enter nearbyKeys.
            if (!Utils.isKnownLockMac(mContext, mac)) {
                Log.d(TAG, device.toString());
                continue;
            }

            Set<KeyBean> keys = getKeysByMac(mac);
            if (keys.size() > 0) {
                for (KeyBean bean : keys) {
                    int rssi = device.getRssi();
                    // Folds the signed reading into 0..255 and then inverts it, e.g. -60 becomes
                    // 196 and then 60, so a stronger signal gives a smaller value.
                    if (rssi < 0) {
                        rssi = 256 + rssi;
                    }
                    rssi = 256 - rssi;
                    bean.rssi = rssi;
                    nearbyKeys.put(bean.id, bean);
                    // Every key in the same positive group takes this device's value and counts as
                    // nearby too.
                    if (bean.groupId > 0) {
                        for (KeyBean item : allKeys.values()) {
                            if (item.groupId == bean.groupId) {
                                item.rssi = rssi;
                                nearbyKeys.put(item.id, item);
                            }
                        }
                    }
                }
            }
        }
    }


    void openKey(final KeyBean key) {
        // opening is set before the null check, so a null key still produces onOpenFailed with -1
        // and clears the flag.
        opening = true;
        if (key == null) {
            notifyFailure(-1, mContext.getString(R.string.lock_failure));
            return;
        }
        currentKey = key;
        if (listener != null) listener.onOpenStart(key);

        startOpenTime = System.currentTimeMillis();
        if (currentKey.isTerminusKey) {
            openByMac(key);
        } else if (currentKey.authType == 2 && (currentKey.type > 90 || currentKey.type == 13)) {
            long now = System.currentTimeMillis() / 1000;
            if (key.startTime <= 0) {
                // A key with no positive start time is deleted from the local database before the
                // failure is reported.
                LockKeyDatabase.getInstance().deleteKeyById(key.id);
                notifyFailure(-1, mContext.getString(R.string.key_error_not_in_time, key.name));
            } else if (key.startTime > 0 && key.startTime > now) {
                notifyFailure(-1, mContext.getString(R.string.key_error_not_in_time, key.name));
            } else if (key.endTime > 0 && key.endTime < now) {
                notifyFailure(-1, mContext.getString(R.string.key_error_overdue, key.name));
            } else {
                openByCipher(key);
            }
        } else if (currentKey.authType == 0) {
            // authType 0 keys need both network and a logged-in user, and the server must accept
            // the key before the cipher open.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                notifyFailure(-1, mContext.getString(R.string.please_networking));
            } else if (UserSession.isLoggedIn(mContext)) {
                rx.Observable<ApiResponse<String>> request = ServiceManager.getInstance().getDeviceService().
                        verifyKey(currentKey.id, UserSession.getCurrentPhone(mContext));
                cancelSubscription();
                // The request runs on the IO scheduler and its result is delivered on the Android
                // main thread.
                subscription = request.subscribeOn(SchedulerProvider.ioScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                        subscribe(new Action1<ApiResponse>() {
                            @Override
                            public void call(ApiResponse response) {
                                onVerifyResult(key, response);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onNetworkError(throwable);
                            }
                        });
            } else {
                notifyFailure(-1, mContext.getString(R.string.lock_failure));
            }
        } else {
            // Any other key opens by cipher with no local or server check.
            openByCipher(key);
        }
    }


    /**
     * errorCode is compared through its string form; -3 and -8 both give the overdue message, and
     * any other failure shows the server's own message.
     */
    final void onVerifyResult(KeyBean keyBean, ApiResponse resp) {
        if (resp.isSuccess()) {
            openByCipher(keyBean);
        } else if ("-3".equals(String.valueOf(resp.errorCode))) {
            notifyFailure(-1, mContext.getString(R.string.key_error_overdue, keyBean.name));
        } else if ("-8".equals(String.valueOf(resp.errorCode))) {
            notifyFailure(-1, mContext.getString(R.string.key_error_overdue, keyBean.name));
        } else {
            notifyFailure(-1, resp.message);
        }
    }


    final void onNetworkError(Throwable throwable) {
        notifyFailure(-1, mContext.getString(R.string.network_error));
    }

    private void openByMac(KeyBean key) {
        // Type 10 keys switch the parking lock instead of opening, in both openByMac and
        // openByCipher.
        if (key.type == 10) {
            closeLock(key);
        } else {
            lockManager.openLock(key.mac, getUserPhone(), 0, null, this);
        }
    }


    private void openByCipher(KeyBean key) {
        if (key.type == 10) {
            closeLock(key);
        } else {
            lockManager.openLockWithSharedKey(key.cipher, getUserPhone(), this, key.endTime);
        }
    }


    private String getUserPhone() {
        DBUser user = UserSession.getCurrentUser(mContext);
        // With no current user, an empty phone string is sent to the lock.
        return user != null ? user.getPhone() : "";
    }


    /**
     * Terminus keys address the parking lock by MAC; all others by their shared cipher.
     */
    private void closeLock(KeyBean key) {
        if (key.isTerminusKey) {
            lockManager.switchParkingLock(key.mac, this);
        } else {
            lockManager.switchParkingLockWithSharedKey(key.cipher, this);
        }
    }


    /**
     * Opens without openKey's checks and without setting currentKey or opening, so callbacks
     * report against whichever key openKey last set.
     */
    void openLockDirect(KeyBean key) {
        if (key.isTerminusKey) {
            lockManager.openLock(key.mac, getUserPhone(), 0, null, this);
        } else {
            lockManager.openLockWithSharedKey(key.cipher, getUserPhone(), this, key.endTime);
        }
    }

    void disconnectDevice(KeyBean keyBean) {
        // No-op for a null key or an empty MAC.
        if (keyBean != null && !TextUtils.isEmpty(keyBean.mac)) {
            lockManager.cancelConnection(keyBean.mac);
        }
    }


    /**
     * onOpenFailed receives -1 for failures decided here or the lock's own code otherwise;
     * onOpenStart fires only for non-null keys.
     */
    public interface OpenListener {
        void onOpenStart(KeyBean key);

        void onOpenFailed(int errorCode, String errMsg);

        void onOpenSuccess(KeyBean key);
    }
}
