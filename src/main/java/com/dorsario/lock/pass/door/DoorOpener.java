/*
 * Opens a door lock for one key over up to two channels, a Bluetooth open through LockManager and
 * a remote open through the device service, and reports the outcome to an OpenCallback. open()
 * first screens the key: local keys, limited-open keys, keys whose authorization type requires a
 * time window, and server verification for the rest. It then hands off to openDirect or
 * openWithFallback, and DSLOCK-category keys switch a parking lock instead. Bluetooth results
 * arrive through the LockCallback methods as open mode 0 and remote results through handleVerify
 * or onVerifyFailure as mode 1, and both consult the shared OpenChannelsState to decide whether to
 * report now or leave it to the other channel. Every outcome is sent as a Message to a main-looper
 * Handler, so callback methods run on the main thread.
 */
package com.dorsario.lock.pass.door;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.HouseBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.OpenLockResponse;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.utils.Logger;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own Handler.Callback, turning queued messages into OpenCallback calls, and as the
 * LockCallback for every LockManager open it starts.
 */
public class DoorOpener implements Handler.Callback, LockCallback {
    private final Context mContext;
    private final WraperKey key;
    /**
     * Bound to the main looper, so handleMessage and therefore every OpenCallback call run on the
     * main thread whichever thread posted the message.
     */
    private final Handler mHandler;
    private final LockManager lockManager;
    /**
     * Holds the server key-verification request started by open(); isOpening and cancel look at
     * it.
     */
    private Subscription openSubscription;
    private long startOpenTime;
    /**
     * Tracks the channels started by openWithFallback; Bluetooth and remote result handlers both
     * read and update it.
     */
    private final OpenChannelsState state;
    /**
     * Holds the remote-open request; it is also handed to state so a later openWithFallback can
     * cancel it.
     */
    private Subscription remoteSubscription;
    private OpenCallback callback;

    public DoorOpener(Context context, WraperKey key) {
        // The application context is kept, so this object does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        this.key = key;
        state = new OpenChannelsState();
        lockManager = LockManager.getInstance(mContext);
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Bluetooth success, open mode 0. When state's key count equals its open count the result is
     * marked and posted at once. Otherwise it is posted only if removeAndReportSucceeded returns
     * false, and a true return means the success is not posted again here.
     */
    @Override
    public void onResponse(LockResult bean) {
        if (state.keyCount() == state.getOpenCount()) {
            state.markSucceeded(0);
            postResult(bean, 0);
        } else {
            Logger.debug("OpenDoorHelper", "bluetooth open success second");
            if (!state.removeAndReportSucceeded(0)) {
                Logger.debug("OpenDoorHelper", "onSuccess by bluetooth open");
                postResult(bean, 0);
            }
        }
    }

    /**
     * Bluetooth failure. While the counts match, only the last remaining channel reports; an
     * earlier failure stores its code so the remote handler can report it later.
     */
    @Override
    public void onError(int errorCode) {
        if (state.keyCount() == state.getOpenCount()) {
            if (state.removeAndCountLeft(0) == 0) {
                failWithCode(errorCode, 0);
            } else {
                // Read back by handleVerify and onVerifyFailure when the remote channel fails too.
                state.setErrorCode(errorCode);
            }
        } else if (!state.removeAndCheckSucceeded(0)) {
            if (errorCode == 8001) {
                // Code 8001 is replaced by the Integer.MIN_VALUE >>> 1 marker, which postError
                // turns into the check-network-and-Bluetooth text with code -1.
                failWithCode(Integer.MIN_VALUE >>> 1, 0);
            } else {
                failWithCode(errorCode, 0);
            }
        }
    }

    private static void noOp() {
    }

    public void setCallback(OpenCallback callback) {
        this.callback = callback;
    }

    /**
     * Message layout: what 0 carries a LockResult in obj; what 1 carries the error code in arg1
     * and either a string resource id in arg2 or, when arg2 is not positive, the text in obj.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (callback == null) {
            // After detach() the callback is null, so messages still queued are dropped here.
            return false;
        }

        switch (msg.what) {
            case 0:
                callback.onSuccess((LockResult) msg.obj);
                break;
            case 1:
                String msgText;
                if (msg.arg2 > 0) {
                    // The resource is formatted with the key's name as its argument.
                    msgText = mContext.getString(msg.arg2, key.getName());
                } else {
                    msgText = (String) msg.obj;
                }
                callback.onError(msg.arg1, msgText);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * True while the verify request or the remote open is still subscribed, or while LockManager
     * is connecting to the key's MAC address.
     */
    public boolean isOpening() {
        return key != null && (
                (openSubscription != null && !openSubscription.isUnsubscribed()
                        ||  (remoteSubscription != null && !remoteSubscription.isUnsubscribed())
                        ||  (lockManager.isConnecting(key.getKeyMacAddress()))
                )
        );
    }

    /**
     * Bluetooth-only open with no prior checks: local keys use openLock, and shared keys use
     * openLockWithSharedKey with the key's end time.
     */
    public void openLock() {
        if (key.isLocalKey()) {
            LockManager.getInstance(mContext).openLock(
                    key.getPrimaryKey(), getUserPhone(), 0, null, this);
        } else {
            LockManager.getInstance(mContext).openLockWithSharedKey(
                    key.getPrimaryKey(), getUserPhone(), this, key.getKey().endTime);
        }
    }

    /**
     * Entry point. Each failure before a channel starts is posted as what 1 with arg1 -1 and a
     * string resource in arg2, so the text comes from resources.
     */
    public void open() {
        // step 1：本地钥匙
        if (key.isLocalKey()) {
            openDirect(key);
            return;
        }

        // step 2：检查钥匙时间(或者使用次数)
        if (key.getKey().IsLimitOpen > 0) {
            openWithFallback(key);
            return;
        }

        // The start and end times are checked only for keys with authType 2 whose type is 13 or
        // above 90.
        if (key.getKey().authType == 2
                && (key.getKey().type > 90 || key.getKey().type == 13)) {
            // Key times are compared in seconds, so the current time is converted from
            // milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            if (key.getKey().startTime <= 0) {
                // A key with no start time is removed from the local database before the
                // not-in-time error is posted.
                LockKeyDatabase.getInstance().deleteKeyById(key.getKey().id);
                //删除本地key
                if (callback != null) {
                    mHandler.post(DoorOpener::noOp);
                }

                Message msg = Message.obtain(mHandler, 1, -1, R.string.key_error_not_in_time);
                msg.sendToTarget();
                return;
            }
            if (key.getKey().startTime > 0 && key.getKey().startTime > currentTime) {
                Message msg = Message.obtain(mHandler, 1, -1, R.string.key_error_not_in_time);
                msg.sendToTarget();
                return;
            }

            // Example: endTime 1000 and current time 1500 gives the overdue error; an endTime of 0
            // skips this check.
            if (key.getKey().endTime > 0 && key.getKey().endTime < currentTime) {
                Message msg = Message.obtain(mHandler, 1, -1, R.string.key_error_overdue);
                msg.sendToTarget();
                return;
            }
        }

        // step 3：检查钥匙授权情况
        if (key.getKey().authType != 0) {
            openWithFallback(key);
            return;
        }

        // step 4：检查钥匙状态

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // The verify request below needs the network, so being offline fails early with the
            // network error.
            Message msg = Message.obtain(mHandler, 1, -1, R.string.network_error);
            msg.sendToTarget();
            return;
        }
        if (UserSession.isLoggedIn(mContext)) {
            Observable<ApiResponse<String>> observable = ServiceManager.getInstance()
                    .getDeviceService()
                    .verifyKey(key.getKey().id, UserSession.getCurrentPhone(mContext));

            // A verify request still in flight is dropped first, so only the latest one can start
            // an open.
            cancelOpenSubscription();
            openSubscription = observable
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onVerifyResult, this::onVerifyError);
            return;
        }
    }

    /**
     * Runs on the main thread. A successful verification starts the channels; error codes -3 and
     * -8 both map to the overdue text.
     */
    private void onVerifyResult(ApiResponse verify) {
        if (verify.isSuccess()) {
            openWithFallback(key);
        } else {
            //钥匙异常
            if ("-3".equals(String.valueOf(verify.errorCode))) {
                // Comparing via String.valueOf matches the code whether the response holds it as a
                // number or as a string.
                Message msg = Message.obtain(mHandler, 1, -1, R.string.key_error_overdue);
                msg.sendToTarget();
            } else if ("-8".equals(String.valueOf(verify.errorCode))) {
                //钥匙过期
                Message msg = Message.obtain(mHandler, 1, -1, R.string.key_error_overdue);
                msg.sendToTarget();
            } else {
                //其他错误
                Message msg = Message.obtain(mHandler, 1, -1, -1, verify.message);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Any failure of the verify request, whatever the cause, is reported as a network error.
     */
    private void onVerifyError(Throwable throwable) {
        Message msg = Message.obtain(mHandler, 1, -1, R.string.network_error);
        msg.sendToTarget();
    }

    public void releaseMac() {
        lockManager.cancelConnection(key.getKeyMacAddress());
    }

    /**
     * Cancels both requests and the Bluetooth connection, then drops the callback so nothing more
     * is delivered.
     */
    public void detach() {
        cancel();
        callback = null;
    }

    /**
     * Unsubscribes the verify and remote requests and cancels the connection to the key's MAC
     * address.
     */
    private void cancel() {
        cancelOpenSubscription();
        cancelRemoteSubscription();
        releaseMac();
    }

    private String getUserPhone() {
        DBUser dBUser = UserSession.getCurrentUser(mContext);
        // An empty phone is passed to LockManager when no user is signed in.
        return dBUser == null ? "" : dBUser.getPhone();
    }

    /**
     * Used for local keys: DSLOCK keys switch the parking lock; others open over Bluetooth by MAC
     * address.
     */
    private void openDirect(WraperKey key) {
        if (key.getCategory() == KeyCategory.DSLOCK) {
            dispatchOpen(key);
        } else {
            // 临时藍牙密码开锁
            int openWord = (int) ((1 + Math.random() * 9) * 1000);
            if (!key.getKey().isSupportShuangMo()) {
            }
            lockManager.openLock(key.getKeyMacAddress(), getUserPhone(), 0, null, this);
        }
        startOpenTime = System.currentTimeMillis();
    }

    /**
     * Starts the remote and/or Bluetooth channels for a non-local key. Work left from an earlier
     * attempt is cancelled first, so a new attempt does not race an old one in state.
     */
    private void openWithFallback(WraperKey forKey) {
        if (forKey.getCategory() == KeyCategory.DSLOCK) {
            dispatchOpen(forKey);
        } else {
            // cancel last
            if (!state.isEmpty()) {
                state.cancelSubscription();
                if (isOpening()) {
                    cancel();
                }
            }

            // 临时藍牙密码开锁，四位随机数
            String openWord = "" + (1000 + new SecureRandom().nextInt(9000));
            // The remote channel uses a copy of the key with open mode 1.
            WraperKey lockKey = forKey.newBuilder().setOpenMode(1).build();
            KeyBean key = lockKey.getKey();
            if (!key.isSupportShuangMo()) {
                // Locks without ShuangMo support get a null open word.
                openWord = null;
            }

            // Talk-capable locks use one channel: remote when supported and online, else
            // Bluetooth, which limited-open keys cannot use. Others try both, remote first, so
            // two keys race in state; a limited-open key without remote has neither.
            if (key.isSupportTalk()) {
                if (key.isSupportRemote() && NetworkUtils.isNetworkAvailable(mContext)) {
                    openViaService(lockKey, openWord);
                } else if (key.IsLimitOpen > 0) {
                    failWithCode(Integer.MIN_VALUE >>> 1, 0);
                } else {
                    openPrimary(forKey, openWord);
                }
            } else if (key.IsLimitOpen > 0 && !key.isSupportRemote()) {
                failWithCode(Integer.MIN_VALUE >>> 1, 0);
            } else {
                openViaService(lockKey, openWord);
                openPrimary(forKey, openWord);
            }
        }
        startOpenTime = System.currentTimeMillis();
    }

    /**
     * Bluetooth channel: a copy of the key with open mode 0 is opened as a shared key, limited by
     * its end time.
     */
    private void openPrimary(WraperKey key, String newPassword) {

        // 使用藍牙开锁
        WraperKey lockKey = key.newBuilder().setOpenMode(0).build();
        KeyBean keyBean = lockKey.getKey();
        // Limited-open keys never open over Bluetooth, so no key is added to state for them.
        if (keyBean.IsLimitOpen > 0) {
            return;
        }

        lockManager.openLockWithSharedKey(lockKey.getPrimaryKey(), getUserPhone(), this, keyBean.endTime);
        // Added after openLockWithSharedKey; a synchronous callback from it would see counts without this
        // key.
        state.addKey(lockKey);
    }

    /**
     * Remote channel; does nothing unless the key supports remote opening.
     */
    private void openViaService(WraperKey originKey, String newPassword) {
        // 使用服务器/主控开锁（远程开锁）
        KeyBean key = originKey.getKey();
        boolean enableRemoteOpen = key.isSupportRemote();
        if (enableRemoteOpen) {
            // Registered before the request starts, so state counts this channel by the time its
            // result arrives.
            state.addKey(originKey);
            // fromCallable is subscribed on the io scheduler, so the database lookups in
            // buildParams run off the main thread; the response is handled on the main thread.
            remoteSubscription = RequestHelper.fromCallable(() -> buildParams(key, newPassword))
                    .flatMap(DoorOpener::requestOpen)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(verify -> handleVerify(originKey, (ApiResponse) verify), this::onVerifyFailure);
            state.setSubscription(remoteSubscription);
            Analytics.onEvent(mContext, "Click_Service_door_scene", "点击开锁");
        }
    }

    /**
     * Assembles the remote-open parameters from the key and its village; BuildingId is added only
     * when the key's house is found and has a building id.
     */
    private static Map buildParams(KeyBean key, String openWord) {
        VillageBean village = LockKeyDatabase.getInstance().findVillageByKey(key);
        Map map = new HashMap();
        map.put("MacAddress", key.getNoColonMac());
        map.put("VillageId", village.id);
        map.put("OpenWord", openWord);

        String houseId = key.houseId;
        if (!TextUtils.isEmpty(houseId)) {
            HouseBean house = LockKeyDatabase.getInstance().findHouseById(houseId);
            if (house != null && !TextUtils.isEmpty(house.buildingId)) {
                map.put("BuildingId", house.buildingId);
            }
        }

        return map;
    }

    /**
     * Only the MacAddress and OpenWord entries are read for the service call.
     */
    private static Observable<? extends ApiResponse> requestOpen(Map params) {
        return ServiceManager.getInstance()
                .getDeviceService()
                .remoteOpen((String) params.get("MacAddress"), (String) params.get("OpenWord"));
    }

    /**
     * Remote outcome, open mode 1; it mirrors the Bluetooth handlers but reports failures with the
     * server's message.
     */
    private void handleVerify(WraperKey originKey, ApiResponse response) {

        int openMode = 1;
        if (response.isSuccess()) {
            if (state.keyCount() == state.getOpenCount()) {
                // On a direct remote success the Bluetooth connection and both requests are
                // cancelled before the result is posted.
                cancel();
                state.markSucceeded(openMode);
                LockResult result = new OpenLockResponse(originKey.getKeyMacAddress());
                postResult(result, openMode);
            } else {
                if (!state.removeAndReportSucceeded(openMode)) {
                    LockResult result = new OpenLockResponse(originKey.getKeyMacAddress());
                    postResult(result, openMode);
                }
            }
        } else    // 开锁失败
        {
            if (state.keyCount() == state.getOpenCount()) {
                // The error is posted only once no channel is left; otherwise nothing is reported
                // yet.
                if (state.removeAndCountLeft(openMode) == 0) {
                    postError(Integer.MIN_VALUE, openMode, response.message);
                }
            } else {
                if (!state.removeAndCheckSucceeded(openMode)) {
                    // Uses the code stored by onError when Bluetooth failed earlier; -1 means none
                    // was stored.
                    int errorCode = state.getErrorCode();
                    if (errorCode == -1) {
                        postError(Integer.MIN_VALUE, openMode, response.message);
                    } else if (errorCode == 8001) {
                        // With a non-null server message postError reports code -1 and that
                        // message; with null it shows the check-network-and-Bluetooth text.
                        postError(Integer.MIN_VALUE >>> 1, 0, response.message);
                    } else {
                        failWithCode(errorCode, 0);
                    }
                }
            }
        }
    }

    /**
     * Remote request failure; a TaskException's desc becomes the reported text, while other
     * throwables leave it null so the text comes from the error code.
     */
    private void onVerifyFailure(Throwable t) {
        String errorMessage = null;
        if (t instanceof TaskException) {
            TaskException s = (TaskException) t;
            errorMessage = s.desc;
        }
        if (state.keyCount() == state.getOpenCount()) {
            if (state.removeAndCountLeft(1) == 0) {
                postError(Integer.MIN_VALUE, 1, errorMessage);
            }
        } else {
            if (!state.removeAndCheckSucceeded(1)) {
                int errorCode = state.getErrorCode();
                if (errorCode == -1) {
                    postError(Integer.MIN_VALUE, 1, errorMessage);
                } else if (errorCode == 8001) {
                    postError(Integer.MIN_VALUE >>> 1, 0, errorMessage);
                } else {
                    failWithCode(errorCode, 0);
                }
            }
        }
    }

    /**
     * Posts what 0 with the result to the main-thread handler.
     */
    private void postResult(LockResult result, int openMode) {
        Message msg = Message.obtain(mHandler, 0, result);
        msg.sendToTarget();
    }

    private void failWithCode(int errorCode, int isBluetooth) {
        postError(errorCode, isBluetooth, null);
    }

    /**
     * Example: code Integer.MIN_VALUE >>> 1 with a null message becomes code -1 with the
     * check-network-and-Bluetooth text. Any non-null message overrides both and is shown with code
     * -1.
     */
    private void postError(int errorCode, int openMode, String errorMessage) {
        String errorText = LockResult.getErrorMessage(mContext, errorCode);

        if (errorCode == (Integer.MIN_VALUE >>> 1)) {
            errorText = mContext.getString(R.string.open_failure_please_check_network_and_bluetooth);
            errorCode = -1;
        }
        if (errorMessage != null) {
            errorCode = -1;
            errorText = errorMessage;
        }

        Message msg = Message.obtain(mHandler, 1, errorCode, -1, errorText);
        msg.sendToTarget();
    }

    /**
     * Local keys switch the parking lock by MAC address, shared keys by primary key, and both
     * report back to this LockCallback.
     */
    private void dispatchOpen(WraperKey key) {
        if (key.isLocalKey()) {
            lockManager.switchParkingLock(key.getKeyMacAddress(), this);
        } else {
            lockManager.switchParkingLockWithSharedKey(key.getPrimaryKey(), this);
        }
    }

    /**
     * Only a live subscription is unsubscribed, so repeat calls do nothing.
     */
    private void cancelOpenSubscription() {
        if (openSubscription != null && !openSubscription.isUnsubscribed()) {
            openSubscription.unsubscribe();
        }
    }

    private void cancelRemoteSubscription() {
        if (remoteSubscription != null && !remoteSubscription.isUnsubscribed()) {
            remoteSubscription.unsubscribe();
        }
    }
}
