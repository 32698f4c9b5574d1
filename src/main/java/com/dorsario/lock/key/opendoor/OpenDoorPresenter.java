/*
 * Drives unlock attempts for a single KeyBean and reports the outcome to an OpenDoorCallback on
 * the main thread. open() picks a path from the key's fields: Terminus keys go straight to
 * Bluetooth, authType 2 keys of certain types are checked against their time window, and authType
 * 0 keys are first verified by a network request whose outcome returns through OpenResultAction or
 * OpenErrorAction. Lock outcomes arrive via LockCallback and become Handler messages (what 0 for a
 * result, 1 for an error), which handleMessage forwards to the listener if one is set. reset()
 * cancels the request and the connection and drops the listener.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OpenDoorPresenter implements Handler.Callback, LockCallback {
    private final Context mContext;
    private final KeyBean keyBean;
    private final LockManager lockManager;
    /**
     * Bound to the main looper, so results from lock and network callbacks reach the listener on
     * the UI thread.
     */
    private final Handler mHandler;
    private Subscription subscription;
    private OpenDoorCallback listener;
    private long startOpenTime;

    public OpenDoorPresenter(Context context, KeyBean keyBean) {
        this.mContext = context.getApplicationContext();
        this.keyBean = keyBean;
        lockManager = LockManager.getInstance(mContext);
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void setListener(OpenDoorCallback listener) {
        this.listener = listener;
    }

    public boolean isOpening() {
        // True while the verify request is still subscribed or the lock manager is connecting to
        // this key's MAC; always false when the key is null.
        return keyBean != null
                && (!(subscription == null || subscription.isUnsubscribed()) || lockManager.isConnecting(keyBean.mac));
    }

    public void openRemote() {
        // Runs no time, network or login checks. Terminus keys go through openLock with the MAC;
        // other keys go through openLockWithSharedKey with the cipher and end time.
        if (keyBean.isTerminusKey) {
            LockManager.getInstance(mContext).openLock(keyBean.mac, getPhone(), 0, null, this);
        } else {
            LockManager.getInstance(mContext).openLockWithSharedKey(keyBean.cipher, getPhone(), this, keyBean.endTime);
        }
    }

    /**
     * Error messages use what 1 with arg1 -1 and arg2 a string resource, which handleMessage
     * formats with the key name.
     */
    public void open() {
        if (keyBean.isTerminusKey) {
            openBle(keyBean);
        } else if (keyBean.authType == 2 && (keyBean.type > 90 || keyBean.type == 13)) {
            //检查密钥时间并且是否已过期
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // Times are in seconds, and an endTime of zero or below means no end limit. With
            // startTime 1000 and endTime 2000, now 500 reports not in time, now 2500 reports
            // overdue and now 1500 opens. A startTime of zero or below also deletes the key from
            // the local database.
            if (keyBean.startTime <= 0) {
                LockKeyDatabase.getInstance().deleteKeyById(keyBean.id);
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                Message.obtain(mHandler, 1, -1, R.string.key_error_not_in_time)
                        .sendToTarget();
            } else if (keyBean.startTime > 0 && keyBean.startTime > nowSeconds) {
                Message.obtain(mHandler, 1, -1, R.string.key_error_not_in_time)
                        .sendToTarget();
            } else if (keyBean.endTime > 0 && keyBean.endTime < nowSeconds) {
                Message.obtain(mHandler, 1, -1, R.string.key_error_overdue)
                        .sendToTarget();
            } else {
                doOpen(keyBean);
            }
        } else if (keyBean.authType == 0) {
            //检查网络
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Message.obtain(mHandler, 1, -1, R.string.network_error).sendToTarget();
                return;
            }

            // Without a logged-in user the method returns without sending any message, so the
            // listener hears nothing.
            if (!UserSession.isLoggedIn(mContext)) {
                return;
            }

            Observable<ApiResponse<String>> request = ServiceManager.getInstance().getDeviceService()
                    .verifyKey(keyBean.id, UserSession.getCurrentPhone(mContext));

            // Any earlier verify request is unsubscribed before the subscription field is
            // replaced, so only the latest response can reach handleResult.
            cancelRequest();

            // The request runs on a background scheduler, and its result or error is delivered on
            // the main thread.
            subscription = request.subscribeOn(SchedulerProvider.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OpenResultAction.create(this), OpenErrorAction.create(this));
        } else {
            // Remaining keys, meaning other authType values or authType 2 keys outside the checked
            // types, open without any checks.
            doOpen(keyBean);
        }
    }

    /**
     * Error codes -3 and -8 both report the key as overdue. Any other failure puts the server's
     * message in obj with arg2 -1, so handleMessage shows that text unchanged.
     */
    void handleResult(ApiResponse result) {
        if (result.isSuccess()) {
            doOpen(keyBean);
        } else if (-3 == result.errorCode) {
            Message.obtain(mHandler, 1, -1, R.string.key_error_overdue)
                    .sendToTarget();
        } else if (-8 == result.errorCode) {
            Message.obtain(mHandler, 1, -1, R.string.key_error_overdue)
                    .sendToTarget();
        } else {
            Message.obtain(mHandler, 1, -1, -1, result.message)
                    .sendToTarget();
        }
    }

    /**
     * Every failure of the verify request is reported as a network error; the throwable itself is
     * not used.
     */
    final void onNetworkError(Throwable throwable) {
        Message.obtain(mHandler, 1, -1, R.string.network_error).sendToTarget();
    }

    public void cancelOpen() {
        lockManager.cancelConnection(keyBean.mac);
    }

    /**
     * Clearing the listener makes handleMessage drop any messages still queued on the handler.
     */
    public void reset() {
        cancelRequest();
        cancelOpen();
        listener = null;
    }

    /**
     * Falls back to an empty string when no user is stored.
     */
    private String getPhone() {
        DBUser user = UserSession.getCurrentUser(mContext);
        return user != null ? user.getPhone() : "";
    }

    private void openBle(KeyBean bean) {
        // Type 10 opens directly; other keys are opened by MAC.
        if (bean.type == 10) {
            openDirect(bean);
        } else {
            lockManager.openLock(bean.mac, getPhone(), 0, null, this);
        }

        startOpenTime = System.currentTimeMillis();
    }

    private void doOpen(KeyBean bean) {
        // Type 10 opens directly; other keys are opened with the cipher and end time.
        if (bean.type == 10) {
            openDirect(bean);
        } else {
            lockManager.openLockWithSharedKey(bean.cipher, getPhone(), this, bean.endTime);
        }

        startOpenTime = System.currentTimeMillis();
    }

    /**
     * Terminus keys call switchParkingLock with the MAC; other keys call switchParkingLockWithSharedKey with the cipher.
     */
    private void openDirect(KeyBean bean) {
        if (bean.isTerminusKey) {
            lockManager.switchParkingLock(bean.mac, this);
        } else {
            lockManager.switchParkingLockWithSharedKey(bean.cipher, this);
        }
    }

    private void cancelRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResponse(LockResult result) {
        // Posting to the main-looper handler moves delivery onto the main thread, whatever thread
        // calls this.
        Message.obtain(mHandler, 0, result).sendToTarget();
    }

    @Override
    public void onError(int connectionError) {
        // The connection error code goes in arg1 and the ready text in obj, with arg2 -1 so
        // handleMessage uses the text instead of a resource.
        String text = LockResult.getErrorMessage(mContext, connectionError);
        Message.obtain(mHandler, 1, connectionError, -1, text).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        if (listener != null) {
            switch (msg.what) {
                case 0:
                    listener.onResult((LockResult) msg.obj);
                    break;
                case 1: {
                    String text;
                    // An arg2 above zero is a string resource id formatted with the key name,
                    // otherwise obj already holds the text. For example, a network error is sent
                    // with arg1 -1 and arg2 R.string.network_error, so onMessage gets -1 and the
                    // formatted string.
                    if (msg.arg2 > 0) {
                        text = mContext.getString(msg.arg2, this.keyBean.name);
                    } else {
                        text = (String) msg.obj;
                    }
                    listener.onMessage(msg.arg1, text);
                    break;
                }
            }

            // Returns true only when a listener was present, so messages arriving after reset()
            // are reported as not handled.
            result = true;
        }

        return result;
    }
}
