/*
 * Loads lock keys for the current user and reports progress through the LoadCallback and
 * ResultCallback interfaces. There are two paths: loadKeys reads every key from the local
 * KeyDatabase, and notifyResult and fetchKeyList then either report an empty result or push the
 * list through a chain of mappers. refreshKeys fetches keys from the device service and stores the
 * ones not yet known in both KeyDatabase and LockKeyDatabase. Both paths get the user id by
 * unscrambling the session account id and run their observables through the fragment's
 * subscribeObservable. The package-level static methods are the targets that the small handler and
 * mapper classes call back into.
 */
package com.dorsario.lock.key.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.LockDeviceBean;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.AesCipher;
import com.dorsario.lock.utils.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * All members are static and the class keeps no state, so each call passes its fragment, callback
 * and user id along explicitly.
 */
@SuppressWarnings("unchecked")
public final class DownloadHelper {

    /**
     * The local read runs as a callable through RequestHelper, and the fragment owns the
     * subscription. The unscrambled user id travels with the success consumer, and failures go to
     * TargetErrorHandler.
     */
    public static void loadKeys(BaseFragment fragment, ResultCallback callback) {
        String userId = unscramble(UserSession.getAccountId(fragment.getContext()));
        KeyDatabase keyDatabase = KeyDatabase.getInstance(fragment.getContext());
        Observable downloadTask = RequestHelper.fromCallable(KeyListCallable.of(keyDatabase));
        fragment.subscribeObservable(downloadTask, ListConsumer.of(callback, fragment, userId),
                TargetErrorHandler.of(callback, fragment));
    }

    /**
     * notify result
     *
     * @param callback callback
     * @param fragment fragment
     * @param userId   userId
     * @param list     result list
     */
    static void notifyResult(DownloadHelper.ResultCallback callback,
                             BaseFragment fragment, String userId, List<PairLockResponse> list) {
        // Code 0 is "result empty" in the callback contract; the caller only gets a ready action
        // and no list.
        if (list.size() == 0) {
            callback.execute(0, NoArgReadyAction2.instance());
        } else {
            // A non-empty list goes to onResult wrapped with the user id, so the caller's task can
            // continue with the same keys.
            callback.onResult(KeyedListReadyTask.of(fragment, callback, userId, list));
        }
    }

    static void noOpLoad() {
    }

    /**
     * Behaves exactly like relayListAgain: both only restart fetchKeyList with the given list.
     */
    static void relayList(BaseFragment fragment, ResultCallback callback, String userId, List list) {
        fetchKeyList(fragment, callback, userId, list);
    }

    /**
     * Code 2 means network error; the throwable is not passed on, only an action bound to the same
     * fragment and callback.
     */
    static void notifyError(DownloadHelper.ResultCallback callback, BaseFragment fragment, Throwable e) {
        callback.execute(2, FragmentTargetReadyAction.of(fragment, callback));
    }

    /**
     * Starts over from loadKeys, so the user id and the local key list are read again rather than
     * reused.
     */
    static void reloadKeys(BaseFragment fragment, ResultCallback callback) {
        loadKeys(fragment, callback);
    }

    private static void fetchKeyList(BaseFragment fragment, ResultCallback callback, String userId, List<PairLockResponse> keys) {
        // The key list is wrapped as a single-item observable and goes through three maps and then
        // a flatMap. The third map is bound to userId, and the flatMap can emit any number of
        // values to the success handler.
        Observable requestSource = Observable.just(keys)
                .map(ListMapper.instance()).map(ArrayListMapper.instance())
                .map(PrefixedListMapper.forPrefix(userId)).flatMap(StringMapper.instance());
        // The error handler keeps userId and keys, so a failure can be reported together with the
        // exact list that was being sent.
        fragment.subscribeObservable(requestSource,
                TargetValueHandler.of(callback), ErrorHandler.create(callback, fragment, userId, keys));
    }

    /**
     * Serialises the raw list with the shared Gson and passes userId plus the JSON to
     * AesCipher.encrypt; parseCachedKeys undoes this with the same userId.
     */
    static String encodeRequest(String userId, ArrayList keys) {
        return AesCipher.encrypt(userId, GsonHolder.getGson().toJson(keys));
    }

    /**
     * Builds the syncKeys request for this user; nothing is sent until the returned observable is
     * subscribed.
     */
    static Observable requestKeys(String userId) {
        return ServiceManager.getInstance().getDeviceService()
                .syncKeys(userId);
    }

    static void notifyErrorWithKeys(DownloadHelper.ResultCallback callback, BaseFragment fragment,
                                    String userId, List keys, Throwable error) {
        // Code 1 means fetching the data failed; the throwable is dropped, but the same userId and
        // keys are handed to the ready action.
        callback.execute(1, KeyedListReadyAction.of(fragment, callback, userId, keys));
    }

    /**
     * The emitted value is ignored; any value reaching here only signals completion.
     */
    static void notifyComplete(DownloadHelper.ResultCallback callback, Object arg0) {
        callback.onComplete();
    }

    static void relayListAgain(BaseFragment fragment, ResultCallback callback, String userId, List list) {
        fetchKeyList(fragment, callback, userId, list);
    }

    /**
     * A beaconRssi of 0 counts as unset and is filled from the LockKeyDatabase entry with the same
     * MAC. Items change in place, and the same list object is returned.
     */
    static ArrayList<LockDeviceBean> fillBeaconRssi(ArrayList<LockDeviceBean> arr) {
        for (LockDeviceBean item : arr) {
            if (item.beaconRssi == 0) {
                item.beaconRssi = LockKeyDatabase.getInstance().findKeyByMac(item.getMac()).beaconRssi;
            }
        }
        return arr;
    }

    /**
     * Builds one LockDeviceBean per response, keeping the input order; an empty input gives an
     * empty list.
     */
    static ArrayList<LockDeviceBean> toKeyBeans(List<PairLockResponse> keys) {
        ArrayList<LockDeviceBean> result = new ArrayList<>();
        for (PairLockResponse key : keys) {
            result.add(new LockDeviceBean(key));
        }
        return result;
    }

    /**
     * Loads nothing itself: it hands the callback a ready action bound to the fragment, and the
     * callback decides when to run it.
     */
    public static void loadLocalKeys(BaseFragment fragment, LoadCallback callback) {
        callback.run(FragmentReadyAction.forFragment(fragment, callback));
    }

    /**
     * fetch remote result, and store to local db
     *
     * @param fragment fragment
     * @param callback callback
     */
    static void refreshKeys(BaseFragment fragment, LoadCallback callback) {
        requestAllKeys(fragment, callback);
    }

    private static void requestAllKeys(BaseFragment fragment, LoadCallback callback) {
        // Uses the same unscrambling of the account id as loadKeys, so both paths key data by the
        // same user id.
        String userId = unscramble(UserSession.getAccountId(fragment.getContext()));
        // store
        KeyDatabase keyDatabase = KeyDatabase.getInstance(fragment.getContext());
        Observable downloadTask = ServiceManager.getInstance().getDeviceService()
                .fetchKeys("");

        // The database is passed into the success handler so that responses can be written locally
        // once they arrive.
        fragment.subscribeObservable(downloadTask, StringLoadHandler.of(callback, userId, keyDatabase, fragment),
                FetchKeysErrorHandler.of(callback, fragment));

    }

    static void handleResponse(LoadCallback callback, String userId, KeyDatabase keyDatabase, BaseFragment fragment, String jsonStr) {
        // TextUtils.isEmpty is true for null as well as "", so a missing body is also reported as
        // code 0 (empty result).
        if (TextUtils.isEmpty(jsonStr)) {
            callback.execute(0, NoArgReadyAction.instance());
        } else {
            // The JSON is mapped with the user id, flattened into single items, and each item is
            // reduced to a key and stored through doOnNext.
            Observable task = Observable.just(jsonStr)
                    .map(PrefixedStringMapper.forPrefix(userId))
                    .flatMap(ListFlattener.instance())
                    .map(ItemKeyExtractor.instance())
                    .doOnNext(ItemResultHandler.of(keyDatabase)).takeLast(1);
            fragment.subscribeObservable(task, ValueConsumer.of(callback), ErrorConsumer.of(callback, fragment));

        }
    }

    static void noOpRefresh() {
    }

    /**
     * Reverses encodeRequest: decrypts with the same userId, then parses into
     * ArrayList<LockDeviceBean>. The anonymous TypeToken keeps the generic element type for Gson.
     */
    static ArrayList parseCachedKeys(String userId, String s) {
        return (ArrayList) GsonHolder.getGson().fromJson(AesCipher.decrypt(userId, s),
                new TypeToken<ArrayList<LockDeviceBean>>() {
                }.getType());
    }

    static void storeKey(KeyDatabase database, PairLockResponse key) {
        storeKeyIfMissing(database, key);
    }

    /**
     * The stored key passed in is ignored; reaching here only signals that the refresh finished.
     */
    static void notifyFinished(LoadCallback callback, PairLockResponse result) {
        callback.onComplete();
    }

    /**
     * Code 2 (network error): the throwable is dropped and the action is bound to the same
     * fragment and callback.
     */
    static void notifyFailure(LoadCallback callback, BaseFragment fragment, Throwable error) {
        callback.execute(2, FragmentReadyAction2.forFragment(fragment, callback));
    }

    /**
     * Reruns the whole fetch from requestAllKeys, including reading the user id again;
     * restartRefresh does the same.
     */
    static void retryRefresh(BaseFragment fragment, LoadCallback callback) {
        requestAllKeys(fragment, callback);
    }

    /**
     * Code 1 (data fetch error), carrying a different ready task than notifyFailure.
     */
    static void notifyLoadError(LoadCallback callback, BaseFragment fragment, Throwable error) {
        callback.execute(1, FragmentReadyTask.forFragment(fragment, callback));
    }

    static void restartRefresh(BaseFragment fragment, LoadCallback callback) {
        requestAllKeys(fragment, callback);
    }

    private static void storeKeyIfMissing(KeyDatabase keyDatabase, PairLockResponse key) {
        System.out.println("key = " + key.getName());
        // A key is inserted only when its id is absent, so repeated refreshes do not add
        // duplicates. Both databases are written only in that case.
        if (keyDatabase.findById(key.getKeyId()) == null) {
            keyDatabase.insertKey(key.getName(), key);
            LockKeyDatabase.getInstance().insertRemoteKey(key);
        }
    }

    /**
     * Characters are taken in pairs, and each output character is the pair's sum halved with
     * integer division. A trailing unpaired character is dropped. Example: "acbd" gives
     * (97+99)/2=98 'b' and (98+100)/2=99 'c', so "bc".
     */
    private static String unscramble(String str) {
        char[] arr = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        char ch = 0;
        for (int i = 0; i < arr.length; i++) {
            ch += arr[i];
            if (i % 2 == 1) {
                sb.append(((char) (ch / 2)));
                ch = 0;
            }
        }
        return sb.toString();
    }

    /**
     * 加载数据的回调接口
     */
    public interface LoadCallback {

        /**
         * 启动加载操作
         *
         * @param readyTask readyTask
         */
        void run(DownloadHelperTask readyTask);

        /**
         * 加载结束回调
         *
         * @param error       代表错误类型 0 = 结果为空 1 = 获取数据错误 2 = 网络错误
         * @param readyAction readyAction
         */
        void execute(int error, DownloadHelperTask readyAction);

        /**
         * 所有操作结束
         */
        void onComplete();

    }

    /**
     * 加载数据的回调接口
     */
    public interface ResultCallback {

        /**
         * 启动加载操作
         *
         * @param readyTask readyTask
         */
        void onResult(DownloadHelperTask readyTask);

        /**
         * 加载结束回调
         *
         * @param error       代表错误类型 0 = 结果为空 1 = 获取数据错误 2 = 网络错误
         * @param readyAction readyAction
         */
        void execute(int error, DownloadHelperTask readyAction);

        /**
         * 所有操作结束
         */
        void onComplete();

    }

    /**
     * Deferred step that the helper hands to callbacks through run, onResult and execute; the
     * callback calls onReady when it wants to continue.
     */
    public interface DownloadHelperTask {
        void onReady();
    }


}
