/*
 * Keeps the user's keys, groups and village list in step with the server, and picks which stored
 * keys are usable from recent Bluetooth scans. init stores the context and starts both syncs when
 * the user is logged in and either the saved interface version is below 3 or the refresh flag is
 * set. It then subscribes so that login, ProgressResult and CodeResult events start syncDevices
 * and syncKeys. Each running request is kept in a map keyed by its event class, so a second
 * request of the same class is dropped while one is active. syncKeys fetches villages, stores
 * them, compares their names with the JSON list saved in preferences and posts result events;
 * syncDevices stores the private list through syncAuthList.
 */
package com.dorsario.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.bean.VillageBean;
import com.dorsario.lock.key.opendoor.BootstrapScanHelper;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.key.results.VillageListResult;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.library.util.JsonBridge;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.pass.rssi.RssiHelper;
import com.dorsario.lock.utils.ListDiffUtils;
import com.dorsario.lock.utils.Logger;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;

/**
 * 1.用户登录时，初始化keyList，网络同步keyList
 */
public class UserKeyInfoManager implements MessageHandler.MessageCallback {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static UserKeyInfoManager instance;
    private Context mContext;
    private Handler mHandler;

    /**
     * In-memory village list, replaced from the database after each successful syncKeys and read
     * by findVillageById.
     */
    private List<VillageBean> villages = new ArrayList<VillageBean>();
    /**
     * False until mapVillageNames first runs, and reset by init after an app upgrade; onKeysSynced
     * saves the village JSON only when it is true.
     */
    private volatile boolean villagesLoaded = false;

    /**
     * Set by onLogin so that the next mapVillageNames compares names even when villages were
     * already loaded.
     */
    private volatile boolean needsRefresh = false;

    public static UserKeyInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserKeyInfoManager.class) {
                if (instance == null) {
                    instance = new UserKeyInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Active subscription for each event class; isSubscribed removes finished ones so the next
     * request of that class can start.
     */
    private final Map<Class<? extends BaseEvent>, Subscription> s = new HashMap<>();

    /**
     * Used both to listen for bus events and to run API observables.
     */
    private final ApiPresenter rxBus = new ApiPresenter();

    /**
     * 计算有效的设备
     */
    public static Map<String, KeyBean> getEffectiveKeys(Context context) {
        // Reads all visible keys from the database on every call, then filters them against the
        // current scan results.
        return collectEffectiveKeys(context, loadAllKeys().values());
    }

    /**
     * Result is keyed by key id, so a key found through several routes appears once. Only scanned
     * devices with a known lock MAC that were seen in the last 15000 ms count. Each matching key
     * gets its rssi field overwritten, so this changes the passed-in KeyBean objects.
     */
    public static Map<String, KeyBean> collectEffectiveKeys(Context context, Collection<KeyBean> keys) {
        HashMap<String, KeyBean> result = new HashMap<>();
        List<ScanDevice> scanDevices = BluetoothScanner.getInstance(context).getDevices();
        Log.d("UserKeyInfoManager", "getEffectiveKeys: " + scanDevices.size());
        for (ScanDevice scanDevice : scanDevices) {
            String address = scanDevice.getAddress();
            if (!Utils.isKnownLockMac(context, address)) {
                Log.d("UserKeyInfoManager", "is not TerminusDevice: " + scanDevice.toString());
                continue;
            }
            // 忽略15秒前BLE
            if (System.currentTimeMillis() - scanDevice.getTimestamp() > 15000) {
                Log.d("UserKeyInfoManager", "getTimestamp > 15s: " + scanDevice.toString());
                continue;
            }
            // mac分组
            Set<KeyBean> group = filterKeysByMac(address, keys);
            if (group.size() > 0) {
                // mac下每个KeyBean，添加rssi权重
                for (KeyBean key : group) {
                    // Raw RSSI is turned into a weight where smaller means stronger. For example
                    // -32 becomes 256-32=224, then 256-224=32. A positive 10 becomes 256-10=246.
                    int rssi = scanDevice.getRssi();
                    // 负数rssi换算为正的衰减值
                    // -32 --> 32
                    if (rssi < 0) {
                        rssi = 256 + rssi;
                    }
                    rssi = 256 - rssi;
                    key.rssi = rssi;

                    // 类型95和9的钥匙仅在信号足够强时有效，并带上同组的钥匙
                    if (key.type == 95 || key.type == 9) {
                        // A weight below 90 means a raw signal stronger than -90; -85 gives 85 and
                        // is kept, -95 gives 95 and is dropped. Every key in the collection with
                        // the same positive groupId is added with the same weight, even if its own
                        // MAC was not scanned.
                        if (rssi < 90) {
                            result.put(key.id, key);
                            if (key.groupId > 0) {
                                for (KeyBean o : keys) {
                                    if (o.groupId == key.groupId) {
                                        o.rssi = rssi;
                                        result.put(o.id, o);
                                    }
                                }
                            }
                        }
                    } else {
                        // Keys of any other type count at any signal strength.
                        result.put(key.id, key);
                    }

                }
            }
        }
        return result;
    }


    public static Map<String, KeyBean> loadAllKeys() {
        Map<String, KeyBean> result = new HashMap();
        // release() is called on the database before each query.
        LockKeyDatabase.getInstance().release();
        List<KeyBean> _keyBeans = LockKeyDatabase.getInstance().findVisibleKeys();
        for (KeyBean key : _keyBeans) {
            // If two keys share an id, the later one replaces the earlier.
            result.put(key.id, key);
        }
        return result;
    }

    /**
     * Exact, case-sensitive MAC match through TextUtils.equals, so a null mac matches keys whose
     * mac is null.
     */
    static Set<KeyBean> filterKeysByMac(String mac, Collection<KeyBean> keys) {
        Set<KeyBean> result = new HashSet<>();
        for (KeyBean key : keys) {
            if (TextUtils.equals(mac, key.mac)) {
                result.add(key);
            }
        }
        return result;
    }

    private UserKeyInfoManager() {
        // Delayed messages sent by the sync code come back to handleMessage on this instance.
        mHandler = new MessageHandler(this);
    }

    /**
     * Must run before any sync, because the sync callbacks read mContext.
     */
    void init(Context context) {
        this.mContext = context;

        // 版本升级，重新加载小区列表
        if (DeviceInfo.getAppVersionCode(mContext) > AppPreferences.getVersionCode(mContext, 0)) {
            villagesLoaded = false;
        }

        // 已登录且接口版本过旧或需要刷新时，同步钥匙数据
        if (UserSession.isLoggedIn(mContext)) {
            // 3 is the value onKeysSynced saves after a good sync. After that, init syncs again
            // only if onSyncError has set the refresh flag.
            if (3 > AppPreferences.getNetworkInterfaceVersion(mContext) || AppPreferences.isKeyRefresh(mContext)) {
                syncDevices(new ProgressResult());
                syncKeys(new CodeResult());
            }
        }
        // 用户登录通知事件
        rxBus.subscribeEvent(LoginSuccessEvent.class, this::onLogin, SchedulerProvider.defaultScheduler());
        // 页面内对事件的全局监听
        BootstrapScanHelper.getInstance(mContext).start();
        rxBus.subscribeEvent(ProgressResult.class, this::syncDevices, SchedulerProvider.defaultScheduler());
        rxBus.subscribeEvent(CodeResult.class, this::syncKeys, SchedulerProvider.defaultScheduler());
    }

    /**
     * 登录成功事件
     *
     * @param event 登录成功事件
     */
    final void onLogin(LoginSuccessEvent event) {
        // 刷新keyList
        needsRefresh = true;
        // needsRefresh is set first, so the village names are compared again during this sync.
        syncDevices(new ProgressResult());
        syncKeys(new CodeResult());
        uploadPushId(event);
        RssiHelper.uploadKeyMacs();
    }

    /**
     * Returns true only while the stored subscription is still active. A finished one is removed
     * here, which frees the slot for that event class.
     */
    private boolean isSubscribed(Class<? extends BaseEvent> event) {
        if (s.get(event) != null) {
            if (!s.get(event).isUnsubscribed()) {
                return true;
            } else {
                s.remove(event);
            }
        }
        return false;
    }

    void syncKeys(CodeResult event) {
        // A CodeResult that arrives while a key sync is running is dropped, not queued.
        if (!isSubscribed(event.getClass())) {
            Observable<ApiResponse<List<VillageBean>>> o = ServiceManager.getInstance().getDeviceService()
                    .getVillages("0")
                    .flatMap(this::saveKeysAndReload)
                    .map(this::mapVillageNames);

            // The triggering event is passed along so onKeysSynced can post its code back.
            Subscription preLoadVillagesSub = rxBus.subscribe(o, response -> onKeysSynced(event, response), this::onSyncError);
            s.put(event.getClass(), preLoadVillagesSub);
        }
    }

    /**
     * 保存钥匙列表并重新读取小区列表
     */
    final Observable<ApiResponse<List<VillageBean>>> saveKeysAndReload(ApiResponse<List<VillageBean>> response) {
        // Only a successful response is written to the database, but a failed one still flows on
        // to mapVillageNames and onKeysSynced.
        if (response.isSuccess()) {
            LockKeyDatabase.getInstance().replaceVillages(response.data);
            villages = LockKeyDatabase.getInstance().findVillages(false);
        }
        return Observable.just(response);
    }

    /**
     * 与本地保存的小区列表进行比对
     * 变化的小区名称，2秒后发送
     *
     * @param response api
     * @return 原结果
     */
    final ApiResponse<List<VillageBean>> mapVillageNames(ApiResponse<List<VillageBean>> response) {
        // Compares against the response data, not against the villages field just reloaded from
        // the database.
        List<VillageBean> villages = response.data;
        // Runs the comparison only on the first sync after start or upgrade, or after a login.
        if (!villagesLoaded || needsRefresh) {
            villagesLoaded = true;
            needsRefresh = false;
            // The baseline is the JSON list that onKeysSynced saved after an earlier sync.
            List<VillageBean> oldVillages = (List<VillageBean>) JsonBridge.getGson().fromJson(
                    AppPreferences.getKeyTextList(mContext),
                    new TypeToken<ArrayList<VillageBean>>() {
                    }.getType());
            List<VillageBean> diff = ListDiffUtils.diff(villages, oldVillages, true);
            List<String> names = new ArrayList<>();
            // Sends when the response has data or the diff is non-empty, so the names list may be
            // empty.
            if (villages != null || diff.size() > 0) {
                for (VillageBean village : diff) {
                    names.add(village.name);
                }
                Message message = Message.obtain(mHandler, 1, names);
                // Message 1 is delivered after 2000 ms, and handleMessage only logs its size.
                mHandler.sendMessageDelayed(message, 2000);
            }
        }
        return response;
    }

    /**
     * 钥匙列表同步完毕
     *
     * @param event     请求
     * @param keyResult 结果
     */
    void onKeysSynced(CodeResult event, ApiResponse<List<VillageBean>> keyResult) {
        // 通知钥匙列表同步的结果
        EventBusHelper.getInstance().post(new VillageListResult(keyResult.data));
        // A KeyErrorResult with the request's code and no error tells listeners that the key sync
        // finished.
        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.code = event.code;
        EventBusHelper.getInstance().post(keyErrorResult);
        // Saving 3 stops init from starting a sync on later launches unless the refresh flag is
        // set.
        AppPreferences.setNetworkInterfaceVersion(mContext, 3);
        List<VillageBean> villageList = keyResult.data;
        if (villageList == null || villageList.size() == 0) {
            List<String> keyNameList = new ArrayList<>();
            // A null or empty village list posts message 2 with an empty names list after 3000 ms.
            Message message = Message.obtain(mHandler, 2, keyNameList);
            mHandler.sendMessageDelayed(message, 3000);
        }
        if (villagesLoaded) {
            // Saves the list as the baseline that the next mapVillageNames comparison reads.
            AppPreferences.setKeyTextList(mContext, JsonBridge.getGson().toJson(villageList));
        }
        AppPreferences.setKeyRefresh(false, mContext);
    }

    /**
     * 同步错误状态
     */
    final void onSyncError(Throwable throwable) {
        // Posts the error and sets the refresh flag so that the next init starts the sync again.
        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.error = throwable;
        EventBusHelper.getInstance().post(keyErrorResult);
        AppPreferences.setKeyRefresh(true, mContext);
    }

    /**
     * Works like syncKeys for the private list. ProgressResult requests are dropped while one is
     * running.
     */
    void syncDevices(ProgressResult event) {
        if (!isSubscribed(event.getClass())) {
            Observable<ApiResponse> o = ServiceManager.getInstance()
                    .getDeviceService().getPrivateList("0")
                    .flatMap(UserKeyInfoManager::saveGroups);
            Subscription syncSub = rxBus.subscribe(o, UserKeyInfoManager::notifySyncDone, UserKeyInfoManager::notifySyncFailed);
            s.put(event.getClass(), syncSub);
        }
    }

    static Observable<ApiResponse> saveGroups(ApiResponse groupListApiResponse) {
        if (groupListApiResponse.isSuccess()) {
            // 将分组信息持久化
            LockKeyDatabase.getInstance().syncAuthList((List) groupListApiResponse.data);
        }

        return Observable.just(groupListApiResponse);
    }

    static void notifySyncDone(ApiResponse groupListApiResponse) {
        // An empty KeyErrorResult, with no code and no error, marks the end of the device sync.
        EventBusHelper.getInstance().post(new KeyErrorResult());
    }

    static void notifySyncFailed(Throwable throwable) {
        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.error = throwable;
        EventBusHelper.getInstance().post(keyErrorResult);
    }

    /**
     * 启动上传pushID服务
     *
     * @param event 登录事件
     */
    private void uploadPushId(LoginSuccessEvent event) {
        // Keyed by LoginSuccessEvent, so repeated logins do not upload twice at once. Nothing is
        // sent when the push registration id is empty.
        if (!isSubscribed(event.getClass())) {
            String pushId = JPushInterface.getRegistrationID(mContext);
            if (!TextUtils.isEmpty(pushId)) {
                Subscription submitTokenSub = ServiceManager.getInstance().getApiService()
                        .submitPushToken(AppPreferences.getAccessToken(mContext), pushId)
                        .retry(UserKeyInfoManager::shouldRetry)
                        .subscribeOn(SchedulerProvider.defaultScheduler())
                        .subscribe(UserKeyInfoManager::ignoreResult, UserKeyInfoManager::ignoreError);
                s.put(event.getClass(), submitTokenSub);
            }
        }
    }

    static Boolean shouldRetry(Integer numRetries, Throwable throwable) {
        // Retries only socket timeouts, and only while the count passed in is below 3.
        return (numRetries < 3 && throwable instanceof SocketTimeoutException);
    }

    /**
     * The upload result and any error are both discarded.
     */
    static void ignoreResult(ApiResponse<Boolean> booleanApiResponse) {
        if (booleanApiResponse.isSuccess()) {
        }
    }

    static void ignoreError(Throwable throwable) {

    }


    @Override
    public void handleMessage(Message msg) {
        // Message 1 carries changed village names and message 2 an empty list after an empty sync;
        // both are only logged.
        if (msg.what == 1 || msg.what == 2) {
            ArrayList<String> messages = (ArrayList<String>) msg.obj;
            Logger.debug("UserKeyInfoManager", "size = " + messages.size());
        }
    }

    /**
     * Searches the in-memory list linearly. It returns null for an empty id, when no successful
     * key sync has filled the list yet, or when no village matches.
     */
    public VillageBean findVillageById(String villageId) {
        if (TextUtils.isEmpty(villageId)) {
            return null;
        }

        if (villages == null || villages.isEmpty()) {
            return null;
        }

        for (VillageBean village : villages) {
            if (villageId.equals(village.id)) {
                return village;
            }
        }

        return null;
    }
}
