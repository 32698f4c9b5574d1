/*
 * Runs one Bluetooth lock command against one MAC address and can keep the link open for later
 * commands. connect first checks the adapter and address and fills in the request from the local
 * key database, then registers itself in a static map. It then starts two kinds of jobs on
 * LockManager.scheduler: a watchdog loop that enforces the timeouts, and either a direct connect
 * or a scan loop that finds the device before connecting. Every result comes back through
 * connectCallback, which updates the key database and the connection cache, relays the result to
 * the caller on the main thread and logs it through ReportManager. The connected, connecting,
 * cancelled and lastActiveTime fields are shared by these threads; reconnect reuses a live link
 * and cancel tears it down.
 */
package com.dorsario.lock.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.domain.KeyLogBean;
import com.dorsario.lock.library.command.ServerConfigRequest;
import com.dorsario.lock.library.command.PhoneRequest;
import com.dorsario.lock.library.command.OpenKeyRequest;
import com.dorsario.lock.library.command.PairingRequest;
import com.dorsario.lock.library.command.ServerStateConfigRequest;
import com.dorsario.lock.library.command.NfcResetRequest;
import com.dorsario.lock.library.command.WifiSetRequest;
import com.dorsario.lock.library.command.SetNfcCardRequest;
import com.dorsario.lock.library.command.InstallPositionRequest;
import com.dorsario.lock.library.command.UpdateAdminPasswordRequest;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.response.DoubleSuccessResponse;
import com.dorsario.lock.library.response.BareCommonResponse;
import com.dorsario.lock.library.response.CommonResponseParser;
import com.dorsario.lock.library.response.OpenKeyResponse;
import com.dorsario.lock.library.report.KeyLogReporter;
import com.dorsario.lock.library.report.ReportManager;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.library.command.CipherKeyRequest;
import com.dorsario.lock.library.command.ElevatorSetRequest;
import com.dorsario.lock.library.command.RsaRequest;
import com.dorsario.lock.library.command.NetConfigRequest;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙门锁连接管理类
 */
public class LockConnector {

    /**
     * Static registry of live operations keyed by MAC address; connect adds an entry and every
     * teardown path removes it. findConnector, cancel and connectCallback.onError look here to
     * tell whether an operation is still active.
     */
    private final static Map<String, LockConnector> connectingLocks = new ConcurrentHashMap<>();

    /**
     * 锁的连接状态缓存
     */
    private static final Map<String, Boolean> connectedStates = new ConcurrentHashMap<>();

    /**
     * Time of the last successful open per address, holding at most 20 addresses and evicting the
     * least recently used; in this class it is written only after an OpenKeyResponse.
     */
    private static final LruCache<String, Long> lastConnectTimes = new LruCache<>(20);

    protected Context mContext;
    protected BaseRequest lockInfo;
    protected LockResult lockSession;
    /**
     * Idle limit for a kept connection, set per command type: "07" gets 10000, "52" gets 6000,
     * everything else 3000.
     */
    private int timeoutMillis = 3000;
    /**
     * These flags and lastActiveTime are plain fields written from scheduler jobs and from
     * connectCallback, and read by the watchdog loop started in connect.
     */
    private boolean connecting, connected;
    private boolean cancelled;
    /**
     * While true, the watchdog closes a connected link once it has been idle longer than
     * timeoutMillis; nothing in this class sets it to false.
     */
    private boolean keepConnect = true;
    protected BluetoothDevice remoteDevice;
    protected final BluetoothAdapter bluetoothAdapter;
    private String mAddress;
    /**
     * Watchdog clock: it is reset when connect starts, on each result and on reconnect, and the
     * scan path sets it 5000 ms in the past.
     */
    private long lastActiveTime;
    private ConnectStrategy connector;
    private LockCallback callback;
    private final LockCallback connectCallback = new LockCallback() {
        @Override
        public void onResponse(LockResult result) {
            // Stored before anything else so that isConnectedCached reflects this address even
            // when the steps below return early.
            connectedStates.put(lockInfo.getAddress(), lockInfo.getConnectedState());
            if (this != connectCallback) {
                Log.d("BluetoothGatt", "onSuccess: connCallback is not same");
                return;
            }
            if (LockManager.isDebug()) {
                Log.i("BluetoothGatt", "operator lock succ");
            }

            // Success marks the link connected and restarts the idle clock, so the watchdog
            // switches from the 60 s connect limit to timeoutMillis.
            connecting = false;
            connected = true;
            lastActiveTime = System.currentTimeMillis();

            BluetoothScanner.getInstance(mContext).onConnected(lockInfo.getAddress());

            // The result type picks the key database change. Pairing inserts a key named by the
            // short device id; open updates the key and stamps lastConnectTimes; DoubleSuccess and
            // BareCommon delete the key by address. A CommonResponseParser stores the new admin
            // password, which casts lockInfo to UpdateAdminPasswordRequest.
            if (result instanceof PairLockResponse) {
                // The device name falls back to the MAC address when the device reports no name.
                String deviceName = Utils.getShortDeviceId(TextUtils.isEmpty(remoteDevice.getName()) ? remoteDevice.getAddress() : remoteDevice.getName());
                ((PairLockResponse) result).setName(deviceName);
                ((PairLockResponse) result).setUuid(lockInfo.getUUID());
                ((PairLockResponse) result).setSecret(lockInfo.getSecret());
                KeyDatabase.getInstance(mContext).insertKey(deviceName, ((PairLockResponse) result));
            } else if (result instanceof OpenKeyResponse) {
                KeyDatabase.getInstance(mContext).updateKey((OpenKeyResponse) result);
                lastConnectTimes.put(mAddress, System.currentTimeMillis());
            } else if (result instanceof DoubleSuccessResponse || result instanceof BareCommonResponse) {
                KeyDatabase.getInstance(mContext).deleteById(mAddress);
            } else if (result instanceof CommonResponseParser) {
                KeyDatabase.getInstance(mContext).updatePassword(result.getAddress(), ((UpdateAdminPasswordRequest) lockInfo).getAdminPassword());
            }

            // Locking on the connector matches the synchronized cancel(), so the cancelled check
            // and the delivery cannot interleave with a cancel.
            synchronized (LockConnector.this) {
                if (!cancelled) {
                    callback.onResponse(result);
                }
            }

            // Command type "05" logs 2003 on success, every other type logs 2002.
            int logCode = Integer.parseInt("05".equals(lockInfo.getCommandType()) ? "2003" : "2002");
            // The log is written after the caller has been notified and is built from this
            // connector's current request.
            saveKeyLog(logCode);
        }

        @Override
        public void onError(final int errCode) {
            if (this != connectCallback) {
                Log.d("BluetoothGatt", "onFail: connCallback is not same");
                return;
            }
            if (LockManager.isDebug()) {
                Log.i("BluetoothGatt", "operator lock fail errcode: " + errCode);
            }

            connecting = false;

            // A missing registry entry means that cancel, a timeout or another teardown has
            // already run, so a late error is dropped.
            if (connectingLocks.get(mAddress) == null) {
                return;
            }

            // These two codes end the operation. Only 200004 reaches the caller, translated to
            // 110002; 200021 ends the operation silently.
            if (errCode == 200004 || errCode == 200021) {
                cancelled = true;
                connected = false;
                connecting = false;
                connectingLocks.remove(mAddress);
                if (connector != null) {
                    connector.cancelConnect();
                    connector = null;
                }

                synchronized (LockConnector.this) {
                    if (errCode == 200004) {
                        callback.onError(110002);
                    }
                }
                return;
            }

            // Other codes above 200000 are treated as link failures. The link is cancelled, the
            // thread waits 1.5 s, and then the same connector reconnects unless the operation was
            // cancelled or unregistered in the meantime. lastActiveTime is not reset, so the
            // watchdog's 60 s limit still bounds the retries: repeated failures from t=0 end with
            // 110001 at about t=60 s.
            if (errCode > 200000) {
                connected = false;
                connector.cancelConnect();
                sleepMillis(1500);

                if (cancelled) {
                    return;
                }

                if (connectingLocks.get(mAddress) == null) {
                    return;
                }
                connector.connect(connectCallback);
                connecting = true;
                if (LockManager.isDebug()) {
                    Log.i("BluetoothGatt", "operator lock doConnect retry: ");
                }
            } else {
                // Codes at or below 200000 are answers from the lock. The link stays up, marked
                // connected with a fresh idle clock, so reconnect can reuse it and the watchdog
                // closes it after timeoutMillis.
                connectedStates.put(lockInfo.getAddress(), lockInfo.getConnectedState());
                connected = true;
                lastActiveTime = System.currentTimeMillis();

                synchronized (LockConnector.this) {
                    if (!cancelled) {
                        callback.onError(errCode);
                    }
                }


                // Pairing failures are not logged, although pairing successes are, because
                // onResponse logs every success.
                if (!(lockInfo instanceof PairingRequest)) {
                    saveKeyLog(errCode);
                }
            }
        }
    };
    /**
     * Main-looper handler used by CallbackRelay so that caller callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Package-private; the command type picks the idle timeout, and the caller's callback is wrapped
     * so results arrive on the main thread.
     */
    LockConnector(Context context, BaseRequest lockInfo, LockResult lockSession, LockCallback callback) {
        this.mContext = context;
        this.lockInfo = lockInfo;
        this.lockSession = lockSession;
        this.mAddress = lockInfo.getAddress();
        this.callback = new CallbackRelay(callback);
        // Only the constructor gives "52" its 6000 ms; reconnect sets 3000 ms for it.
        if ("07".equals(this.lockInfo.getCommandType())) {
            timeoutMillis = 10000;
        } else if ("52".equals(this.lockInfo.getCommandType())) {
            timeoutMillis = 6000;
        } else timeoutMillis = 3000;

        // The adapter comes from BluetoothManager on API 18 and above, and from the default
        // adapter otherwise; prepareLockInfo checks the default adapter in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    void connect() {
        Log.i("BluetoothGatt", "operator lock: " + mAddress);
        // On failure, prepareLockInfo has already reported the error code and nothing has been
        // registered yet.
        if (!prepareLockInfo()) {
            return;
        }

        // Registered before the background jobs start so connectCallback.onError and cancel() can
        // find this operation.
        connectingLocks.put(mAddress, this);
        // Cached state is cleared so isConnectedCached reads false until this run gets a result.
        connectedStates.remove(mAddress);
        lastActiveTime = System.currentTimeMillis();
        this.cancelled = false;
        // The watchdog polls about every 10 ms until cancelled. While connected, it closes the
        // link silently once idle time passes timeoutMillis. While not connected, it fails with
        // 110001 when 60 s have passed since lastActiveTime. Example: a "07" success at t=0 is
        // closed at about t=10.01 s, and the caller is not notified.
        LockManager.scheduler.submit(new Runnable() {
            @Override
            public void run() {
                while (!cancelled) {
                    long idleTime = System.currentTimeMillis() - lastActiveTime;
                    if (connected) {
                        if (keepConnect && idleTime > timeoutMillis) {
                            // A negative session status keeps the link open past the timeout, and
                            // the loop goes on polling.
                            if (lockSession.getStatus() >= 0) {
                                if (LockManager.isDebug()) {
                                    Log.i("BluetoothGatt", "keep connect timeout " + timeoutMillis + "s ");
                                }
                                connected = false;
                                connecting = false;
                                connectingLocks.remove(mAddress);
                                if (connector != null) {
                                    connector.cancelConnect();
                                    connector = null;
                                }
                                break;
                            }
                        }
                    } else {
                        if (idleTime > 1000 * 60) {// 1分钟没连上
                            if (LockManager.isDebug()) {
                                Log.i("BluetoothGatt", "connect or retry timeout 60s ," + idleTime);
                            }
                            connected = false;
                            connecting = false;
                            connectingLocks.remove(mAddress);
                            if (connector != null) {
                                connector.cancelConnect();
                                connector = null;
                            }
                            // This check stops 110001 from being reported when a cancel arrived
                            // between the loop check and here.
                            if (!cancelled) {
                                cancelled = true;
                                callback.onError(110001);
                                if (!(lockInfo instanceof PairingRequest)) {
                                    saveKeyLog(110001);
                                }
                            }
                            break;
                        }
                    }
                    sleepMillis(10);
                }
                if (cancelled && LockManager.isDebug()) {
                    Log.i("BluetoothGatt", "lock action isCancled ");
                }
            }
        });

        connecting = true;
        // A non-null cached device type means an earlier scan already saw this address, so
        // scanning is skipped and the device comes straight from the adapter. Both paths have this
        // value set before doConnect reads it.
        if (DeviceFoundNotifier.isLowEnergy(mContext, mAddress) != null) {
            LockManager.scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    remoteDevice = bluetoothAdapter.getRemoteDevice(mAddress);
                    doConnect();
                }
            });
        } else {

            // The device type is unknown, so the scanner is started and polled below.
            BluetoothScanner.getInstance(mContext).startScan();

            LockManager.scheduler.submit(new Runnable() {
                @Override
                public void run() {

                    // Polls the scan results every 100 ms for up to 300 rounds, about 30 s,
                    // restarting the scanner if it has stopped. The loop ends early on cancel or
                    // when the address is found.
                    int time = 0;
                    while (true) {
                        if (cancelled) {
                            break;
                        }

                        if (findScannedDevice()) {
                            break;
                        }

                        time++;
                        if (time > 300) {
                            break;
                        }

                        try {
                            if (!BluetoothScanner.getInstance(mContext).isScanning()) {
                                BluetoothScanner.getInstance(mContext).startScan();
                            }
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The scanner is stopped on every exit from the loop, including cancel.
                    BluetoothScanner.getInstance(mContext).stopScan();


                    if (!cancelled) {
                        // A timeout leaves time at 301 and reports 110003 before the watchdog's 60
                        // s limit would apply.
                        if (time >= 300) {
                            cancelled = true;
                            connected = false;
                            connecting = false;
                            connectingLocks.remove(mAddress);
                            callback.onError(110003);
                        } else {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // 扫描耗时计入总超时，提前5秒开始计时
                            lastActiveTime = System.currentTimeMillis() - 5000;
                            // Caches the device type the scanner saw so that the next connect to
                            // this address takes the direct path.
                            DeviceFoundNotifier.setLowEnergy(mContext, mAddress, BluetoothScanner.getInstance(mContext).isLowEnergy(mAddress));
                            doConnect();
                        }
                    }
                }
            });
        }
    }

    /**
     * Always replaces any existing connector, so only one link object per operation is alive.
     */
    private void doConnect() {

        if (LockManager.isDebug()) {
            Log.i("BluetoothGatt", "doConnect");
        }

        if (connector != null) {
            connector.cancelConnect();
            connector = null;
        }

        // LE devices need FEATURE_BLUETOOTH_LE, and without it the run ends with 3006; LE uses
        // BleConnector and all other devices use GattConnector.
        if (DeviceFoundNotifier.isLowEnergy(mContext, mAddress)) {
            if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                cancelled = true;
                connected = false;
                connecting = false;
                connectingLocks.remove(mAddress);
                callback.onError(3006);
                return;
            }
            connector = new BleConnector(mContext, this);
        } else {
            connector = new GattConnector(mContext, this);
        }

        // The same connectCallback instance is passed to every connector, including the retry path
        // in onError.
        connector.connect(connectCallback);
    }

    /**
     * Takes the first scan result whose address string matches exactly; String.equals is
     * case-sensitive, so mAddress must use the same case as the scanner.
     */
    private boolean findScannedDevice() {
        for (ScanDevice scanDevice : BluetoothScanner.getInstance(mContext).getScanDevices()) {
            if (mAddress.equals(scanDevice.getAddress())) {
                this.remoteDevice = scanDevice.device;
                return true;
            }
        }

        return false;
    }

    /**
     * 请求开门的预处理
     */
    protected boolean prepareLockInfo() {
        // Fails with 8001 when Bluetooth is off and with 7001 for a malformed address.
        // checkBluetoothAddress accepts only the upper-case colon form, such as 00:11:22:AA:BB:CC.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // 蓝牙没有开启
            callback.onError(8001);
            return false;
        }

        if (!BluetoothAdapter.checkBluetoothAddress(mAddress)) {
            // mac地址异常
            callback.onError(7001);
            return false;
        }

        lockSession.setAddress(this.mAddress);

        // Pairing builds a fresh 24-character id: a random UUID without dashes, cut to 24
        // characters and upper-cased, with its first character forced to "1". Example: "3f2a…"
        // becomes "1F2A…". The id goes into both the request and the pairing response, and the
        // secret becomes the session password.
        if (lockInfo instanceof PairingRequest) {

            String uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 24).toUpperCase();

            if (LockManager.isDebug()) {
                Log.d("BluetoothGatt", "Pair uuid:" + uuid);
            }

            uuid = "1" + uuid.substring(1);

            ((BaseRequest) lockInfo).setUuid(uuid);
            ((PairLockResponse) lockSession).setUuid(uuid);
            lockSession.setPassword(lockInfo.getSecret());

        } else {
            // A non-pairing request without a UUID is completed from the stored key found by key
            // id: UUID, index, a secret if it has none, and the session password. That password is
            // the new admin password for UpdateAdminPasswordRequest, otherwise the stored secret
            // if none is set. A missing stored key gives 7003, and a request that already carries
            // a UUID skips all of this.
            if (TextUtils.isEmpty(lockInfo.getUUID())) {
                // 可能从本地信息获取
                PairLockResponse localInfo = KeyDatabase.getInstance(mContext).findById(lockInfo.getKeyId());
                if (localInfo == null) {
                    // 未查询到本地记录
                    callback.onError(7003);
                    return false;
                }

                lockInfo.setUuid(localInfo.getUUID());
                lockInfo.setUidIndex(localInfo.getMacAddressIndex());

                if (TextUtils.isEmpty(lockInfo.getSecret())) {
                    lockInfo.setSecret(localInfo.getSecret());
                }

                if (lockInfo instanceof UpdateAdminPasswordRequest) {
                    lockSession.setPassword(((UpdateAdminPasswordRequest) lockInfo).getAdminPassword());
                } else if (TextUtils.isEmpty(lockSession.getPassword())) {
                    lockSession.setPassword(localInfo.getSecret());
                }

                // For OpenKeyRequest the stored UUID is also copied into the OpenKeyResponse
                // session.
                if (lockInfo instanceof OpenKeyRequest) {
                    ((OpenKeyResponse) lockSession).setUuid(localInfo.getUUID());
                    ((OpenKeyRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof CipherKeyRequest) {
                    ((CipherKeyRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof NfcResetRequest) {
                    ((NfcResetRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof SetNfcCardRequest) {
                    ((SetNfcCardRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof WifiSetRequest) {
                    ((WifiSetRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof PhoneRequest) {
                    ((PhoneRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof ElevatorSetRequest) {
                    ((ElevatorSetRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof InstallPositionRequest) {
                    ((InstallPositionRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof ServerStateConfigRequest) {
                    ((ServerStateConfigRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof ServerConfigRequest) {
                    ((ServerConfigRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                } else if (lockInfo instanceof RsaRequest) {
                    ((RsaRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                }else if(lockInfo instanceof NetConfigRequest){
                    ((NetConfigRequest) lockInfo).setUidIndex(localInfo.getMacAddressIndex());
                }
            }

        }


        return true;
    }

    /**
     * Reuses a live link for a new request; when not connected it fails with 100002 through the
     * given callback.
     */
    void reconnect(BaseRequest lockInfo, LockResult lockSession, LockCallback callback) {
        // A request is reused only when a link is up and a connector exists.
        if (connected && connector != null) {
            lastActiveTime = System.currentTimeMillis();
            this.lockInfo = lockInfo;
            this.lockSession = lockSession;
            this.callback = new CallbackRelay(callback);
            this.lockSession.setAddress(mAddress);

            if ("07".equals(this.lockInfo.getCommandType())) {
                timeoutMillis = 10000;
            } else {
                this.timeoutMillis = 3000;
            }

            // If preparation fails, the fields already point at the new request, the link stays
            // open and the watchdog keeps running.
            if (!prepareLockInfo()) {
                return;
            }

            // The existing connector retries with the same connectCallback, so the result follows
            // the normal success or error path.
            connector.retryConnect(connectCallback);
            connecting = true;
        } else {
            if (LockManager.isDebug()) {
                Log.w("BluetoothGatt", "当前锁正在获取状态， 请稍后");
            }
            // A fresh relay is used because this.callback still belongs to the operation that
            // holds the link.
            new CallbackRelay(callback).onError(100002);
        }
    }

    /**
     * The caller gets no error from a cancel. The method returns at once if the operation already
     * ended, and it is synchronized with the delivery blocks in connectCallback.
     */
    public synchronized void cancel() {
        if (connectingLocks.get(mAddress) == null) {
            return;
        }

        if (LockManager.isDebug()) {
            Log.i("BluetoothGatt", "exec cancel");
        }
        connected = false;
        connecting = false;
        cancelled = true;

        connectingLocks.remove(mAddress);
        if (connector != null) {
            connector.cancelConnect();
            connector = null;
        }
    }

    /**
     * Returns null for an empty address or when no operation is registered for it.
     */
    static LockConnector findConnector(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        return connectingLocks.get(address);
    }

    public BaseRequest getRequest() {
        return lockInfo;
    }

    public LockResult getResult() {
        return lockSession;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * An address with no cache entry counts as not connected.
     */
    protected boolean isConnectedCached(String address) {
        Boolean cached = connectedStates.get(address);
        return cached == null ? false : cached;
    }

    /**
     * Sleeps in 1 ms steps, so an interrupt shortens only the current step and the total delay is
     * still at least ms milliseconds.
     */
    public static void sleepMillis(int ms) {
        while (ms-- > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-registers KeyLogReporter for DBKeyLogBean on every call, then submits the bean built from
     * this connector and the result code, serialized to JSON.
     */
    private void saveKeyLog(final int result) {

        KeyLogBean bean = new KeyLogBean(mContext, this);
        bean.setResult(result);

        ReportManager q = ReportManager.getInstance(mContext);
        q.register(DBKeyLogBean.class, new KeyLogReporter(mContext));
        q.submit(new DBKeyLogBean(bean.createTime, bean.result, JsonBridge.getInstance().toJson(bean)));
    }

    /**
     * Posts each callback to the main-thread handler; a null delegate drops the call.
     */
    class CallbackRelay implements LockCallback {
        LockCallback delegate;

        public CallbackRelay(LockCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onResponse(final LockResult result) {
            if (delegate != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onResponse(result);
                    }
                });
            }
        }

        @Override
        public void onError(final int errCode) {
            if (delegate != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onError(errCode);
                    }
                });
            }
        }
    }

}
