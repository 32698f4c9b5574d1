/*
 * Turns the shared BluetoothScanner's device list into per-category key sections on a repeating
 * SearchThread pass, reporting them through forwarder. Each pass reloads visible keys from
 * LockKeyDatabase when keysDirty is set and matches scanned devices into keyMap by primary key. It
 * then folds keyMap into categoryKeys and notifies new sections, updated sections, removed
 * sections and timed-out items, in that order. KeyErrorResult events set keysDirty, and
 * DomainEvent events update tabReady. shutdown stops the loop, runs clearAllData on the io
 * scheduler and answers the callback on the main thread.
 */
package com.dorsario.lock.pass.scan;

import android.content.Context;
import android.util.Log;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.pass.domain.DomainEvent;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.rssi.RssiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Background scanner that matches Bluetooth scan results against visible keys from the database
 * and pushes them to the notifier grouped by category. The work runs on its own thread, started in
 * the constructor, until started is cleared.
 */
public class SearchDeviceHelper extends KeyScannerBase {

    private static final String TAG = "BTSearchDeviceHelper";

    /**
     * Held so shutdown can tell whether a clear is still in progress.
     */
    Subscription clearSubscription;

    /**
     * Kept so unsubscribe can cancel the KeyErrorResult listener when the loop ends.
     */
    private Subscription keyChangeSubscription;
    private final BluetoothScanner deviceScanner;

    private final Context mContext;

    /**
     * Created on first use in filterValidKeys and reused across passes; only the search thread
     * reaches it.
     */
    private RssiHelper keyRssiHelper;

    public SearchDeviceHelper(Context context) {
        mContext = context.getApplicationContext();
        deviceScanner = BluetoothScanner.getInstance(context);
        // started is set before the thread starts, so the loop condition is true on its first
        // check.
        started.set(true);
        // Setting keysDirty here makes the first loop pass load keys from the database.
        keysDirty.set(true);
        new SearchThread().start();
    }

    @Override
    public void stopSearch() {
        started.set(false);
        // Wakes the thread so it sees started is false and leaves the loop without waiting out its
        // pause.
        signal();
    }

    /**
     * query visible keys from db
     */
    private void loadKeysFromDb() {
        // The list is rebuilt from scratch, so keys no longer returned by findVisibleKeys
        // disappear; checkOrderAndRemoveSections then drops their sections.
        keys.clear();
        List<KeyBean> keyBeans = LockKeyDatabase.getInstance().findVisibleKeys();
        Log.i(TAG, "updateKeysFromDb size: " + keyBeans.size());
        keys.addAll(keyBeans);
    }

    /**
     * 从蓝牙设备扫描结果中筛选出钥匙列表中存在的设备
     */
    private void filterValidKeys() {
        if (keyRssiHelper == null) {
            keyRssiHelper = new RssiHelper();
        }
        List<ScanDevice> scannedDevices = deviceScanner.getDevices();
        Map<String,ScanDevice> deviceMacMap = new HashMap<>(scannedDevices.size());
        for (ScanDevice device : scannedDevices) {
            // A later device with the same address overwrites an earlier one.
            deviceMacMap.put(device.getAddress(), device);
        }

        long currentTime = System.currentTimeMillis();
        for (KeyBean bean : keys) {
            String scanMac = bean.mac;
            // Terminus keys are identified by MAC and all others by cipher;
            // checkOrderAndRemoveSections uses the same rule when removing entries.
            String primaryKey = bean.isTerminusKey ? bean.mac : bean.cipher;
            if (deviceMacMap.containsKey(scanMac)) {
                ScanDevice device = deviceMacMap.get(scanMac);
                // isNearby judges the RSSI against the key type; only nearby devices refresh the
                // entry with their current timestamp.
                boolean isLockClose = keyRssiHelper.isNearby(scanMac, bean.type, device.getRssi());
                if (isLockClose) {
                    long timeout = currentTime - device.getTimestamp();
                    // Age is measured from the device's scan timestamp; at 15000 ms or more the
                    // device is dropped from the scanner and has to be seen again.
                    if (timeout >= 15000L) {
                        Log.i(TAG, "filterValidKeys timeout: " + device.getName() + " " + timeout);
                        BluetoothScanner.getInstance(mContext).removeDevice(device.getAddress());
                    } else if (timeout >= 3000L && bean.type == 0) {
                        // keys of type 0 are skipped after 3 seconds
                    } else {
                        WraperKey wraperKey = new WraperKey(bean);
                        wraperKey.setNewAdd(true);
                        keyMap.put(primaryKey, wraperKey);
                        wraperKey.updateScanDevice(device);
                    }
                }else if(keyMap.containsKey(primaryKey)){
                    // A device that is no longer nearby keeps its entry with the old timestamp, so
                    // it still ages out; an entry stamped 14000 ms ago is dropped once more than
                    // 15000 ms have passed.
                    ScanDevice rootDevice = keyMap.get(primaryKey).getScanDevice();
                    WraperKey wraperKey = new WraperKey(bean);
                    ScanDevice newDevice = new ScanDevice(device.getName(),device.getAddress(), device.getRssi(), rootDevice.getTimestamp());
                    wraperKey.updateScanDevice(newDevice);
                    keyMap.put(primaryKey,wraperKey);
                    Log.d(TAG, "filterValidKeys: " + device.getName() +" rssi unavailable not update timestamp");
                }
            }
        }
        Log.i(TAG, "filterValidKeys keys: " + keyMap.size() +", "+ keyMap.keySet());
    }


    /**
     * 新增或更新Category分组
     */
    private void pushNewSections() {
        for (WraperKey wraperKey : keyMap.values()) {
            KeyCategory category = wraperKey.getCategory();
            SectionWrapKeys sectionWrapKeys;
            if (categoryKeys.containsKey(category)) {
                sectionWrapKeys = categoryKeys.get(category);
            } else {
                sectionWrapKeys = new SectionWrapKeys(category);
                categoryKeys.put(category, sectionWrapKeys);
            }
            sectionWrapKeys.updateWrapKey(wraperKey);
        }

        // 加入新数据
        for (SectionWrapKeys sectionWrapKeys : categoryKeys.values()) {
            // 有新增数据时，推送整个分组
            if (sectionWrapKeys.isNewAdd() && sectionWrapKeys.getWraperKeys().size() > 0) {
                // The 200 ms pause follows each added section, so three new sections add 600 ms to
                // the pass.
                forwarder.onSectionAdded(sectionWrapKeys);
                sectionWrapKeys.setNotNewAdd();
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void pushUpdatedSections() {
        for (SectionWrapKeys sectionWrapKeys : categoryKeys.values()) {
            // 仅更新列表数据
            if (!sectionWrapKeys.isNewAdd() && sectionWrapKeys.isHasNewKeys()) {
                forwarder.onSectionUpdated(sectionWrapKeys);
                sectionWrapKeys.setNoNewKeys();
            }
        }
    }

    /**
     * 删除不在列表中或已超时的分组
     */
    private void removeTimeoutSections() {
        List<KeyCategory> timeoutCategories = new ArrayList<>();
        Iterator<SectionWrapKeys> sectionIterator = categoryKeys.values().iterator();
        while (sectionIterator.hasNext()) {
            SectionWrapKeys sectionWrapKeys = sectionIterator.next();
            // A section is removed when none of its keys is still in keyMap, or when it has
            // timed out.
            boolean shouldRemoved = true;
            // An empty section never clears shouldRemoved, so sections emptied by
            // removeTimeoutItems are removed here on the next pass.
            for (WraperKey wraperKey : sectionWrapKeys.getWraperKeys()) {
                if (keyMap.containsKey(wraperKey.getPrimaryKey())) {
                    shouldRemoved = false;
                    break;
                }
            }

            if (shouldRemoved || sectionWrapKeys.sectionTimeout()) {
                if (DEBUG) {
                    long currentTime = System.currentTimeMillis();
                    for (WraperKey wraperKey : sectionWrapKeys.getWraperKeys()) {
                        ScanDevice device = wraperKey.getScanDevice();
                        long timestamp = device.getTimestamp();
                        long timeout = currentTime - timestamp;
                        Log.w(TAG, "removeTimeoutInvalidSection: " + device.getName() + " remove: " + shouldRemoved + " timeout "+timeout);
                    }
                }

                // Keys are removed from keyMap as well, so the next filter pass cannot bring
                // them back without a fresh scan.
                Iterator<WraperKey> keyIterator = sectionWrapKeys.getWraperKeys().iterator();
                while (keyIterator.hasNext()) {
                    WraperKey key = keyIterator.next();
                    keyMap.remove(key.getPrimaryKey());
                    keyIterator.remove();
                }
                sectionIterator.remove();

                timeoutCategories.add(sectionWrapKeys.getCategory());
            }
        }

        // Notifications are sent after iterating, so categoryKeys is not changed while the notifier
        // runs.
        for (KeyCategory timeout : timeoutCategories) {
            // Each removal is followed by a 30 ms pause.
            forwarder.onCategoryRemoved(timeout);
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void removeTimeoutItems() {
        List<SectionWrapKeys> changedSections = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (SectionWrapKeys sectionWrapKeys : categoryKeys.values()) {
            boolean sectionChanged = false;
            Iterator<WraperKey> keyIterator = sectionWrapKeys.getWraperKeys().iterator();
            while (keyIterator.hasNext()) {
                WraperKey key = keyIterator.next();
                ScanDevice device = key.getScanDevice();
                long timestamp = device.getTimestamp();
                long timeout = currentTime - timestamp;
                // Any key older than 15000 ms goes here (filterValidKeys uses 15000 or more), and
                // type 0 keys go at 3000 ms; a type 0 key seen 3200 ms ago leaves both its section
                // and keyMap.
                if (timeout > 15000L || (timeout >= 3000L && key.getKey().type == 0)) {
                    Log.w(TAG, "removeTimeoutInvalidItem: " + device.getName() + " timeout "+timeout);
                    keyMap.remove(key.getPrimaryKey());
                    keyIterator.remove();
                    sectionChanged = true;
                }
            }

            if (sectionChanged) {
                changedSections.add(sectionWrapKeys);
            }
        }

        // Changes are reported only after all sections are scanned, each followed by a 10 ms
        // pause.
        for (SectionWrapKeys changed : changedSections) {
            forwarder.onSectionUpdated(changed);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after every reload, on every fifth pass while keys exist, and on every pass while the
     * key list is empty.
     */
    private void checkOrderAndRemoveSections() {
        // 移除数据库中已不存在的钥匙和分组
        Iterator<Map.Entry<KeyCategory,SectionWrapKeys>> iterator = categoryKeys.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<KeyCategory,SectionWrapKeys> entry = iterator.next();
            List<WraperKey> keys = entry.getValue().getWraperKeys();
            Iterator<WraperKey> wraperKeyIterator = keys.iterator();
            while (wraperKeyIterator.hasNext()) {
                KeyBean key = wraperKeyIterator.next().getKey();
                // Membership uses List.contains, so it depends on KeyBean.equals matching the
                // freshly reloaded objects.
                if (!this.keys.contains(key)) {
                    String primaryKey = key.isTerminusKey ? key.mac : key.cipher;
                    keyMap.remove(primaryKey);
                    wraperKeyIterator.remove();
                    Log.i(TAG, "checkOrderAndRemovedSection: remove db not exit key: "+ primaryKey);
                }
            }

            // Empty sections are dropped without onCategoryRemoved; the single onSectionsChanged
            // below is sent whether or not anything changed.
            if (keys.size() == 0) {
                iterator.remove();
                Log.i(TAG, "checkOrderAndRemovedSection: remove db not exit KeyCategory: " + entry.getKey().name());
            }
        }
        forwarder.onSectionsChanged();
    }

    private class SearchThread extends Thread {
        @Override
        public void run() {
            Log.i(TAG, "SearchThread  run");
            // 监听钥匙变化
            subscribeEvents();
            // i counts passes: it logs on every tenth pass and adds the extra cleanup when i + 1
            // is a multiple of five, at i = 4, 9 and so on.
            for (int i = 0; started.get(); i++) {
                try {
                    if (i % 10 == 0) {
                        Log.v(TAG,"loop check!!!");
                    }

                    long loopStart = System.currentTimeMillis();
                    // 仅当db发生改变时，刷新密钥列表
                    if (keysDirty.getAndSet(false)) {
                        // getAndSet clears the flag in the same step as reading it, so a key
                        // change arriving during the reload marks the next pass dirty again.
                        loadKeysFromDb();
                        checkOrderAndRemoveSections();
                    }
                    if (keys.size() > 0) {
                        filterValidKeys();
                        pushNewSections();
                        // With keys present, the four 50 ms pauses plus the final 200 ms make each
                        // pass last at least 400 ms before lock().
                        Thread.sleep(50L);
                        pushUpdatedSections();
                        Thread.sleep(50L);
                        // 仅移除不在列表中Section
                        removeTimeoutSections();
                        Thread.sleep(50L);
                        // 移除超时设备
                        removeTimeoutItems();
                        Thread.sleep(50L);
                        if ((i + 1) % 5 == 0) {
                            checkOrderAndRemoveSections();
                        }
                    } else {
                        checkOrderAndRemoveSections();
                    }
                    long cost = System.currentTimeMillis() - loopStart;
                    Log.d(TAG, "loop cost time: " + cost);
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the pass ends early and the loop goes
                    // on while started holds.
                    e.printStackTrace();
                }

                lock();
            }

            // Reached only once started is false, after the pass in progress has finished.
            unsubscribe();
            Log.i(TAG, "SearchThread  finish");
        }
    }


    private void subscribeEvents() {
        // Called on the search thread before the first pass, so key changes from then on set
        // keysDirty.
        keyChangeSubscription = EventBusHelper.getInstance().toObservable(KeyErrorResult.class).subscribe(KeyChangeAction.of(this));
        EventBusHelper.getInstance().toObservable(DomainEvent.class).subscribe(DomainEventAction.of(this));
    }

    private void unsubscribe() {
        if (null != keyChangeSubscription && !keyChangeSubscription.isUnsubscribed()) {
            keyChangeSubscription.unsubscribe();
        }
    }

    @Override
    public void shutdown(final ScanCallback2 callback) {
        // A clear that is still running makes repeated shutdown calls do nothing.
        if (null != clearSubscription && !clearSubscription.isUnsubscribed()) {
            return;
        }

        // started is cleared before the lists are emptied; the thread is woken later, by
        // stopSearch in onStartSuccess.
        started.set(false);
        // 清空数据
        keys.clear();
        keyMap.clear();
        // clearAllData runs on the io scheduler, and its outcome is delivered on the main thread
        // to onStartSuccess or onStartError.
        clearSubscription = RequestHelper.fromCallable(ClearDataSupplier.of(this)).subscribeOn(
                SchedulerProvider.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                StartSuccessAction.of(this, callback), StartErrorAction.of(callback));
    }

    final void onKeyChanged(KeyErrorResult result) {
        // Only marks the flag; the reload happens on the search thread's next pass.
        keysDirty.set(true);
    }

    void onDomainEvent(DomainEvent event) {
        // tabReady takes the event's changed value, and the condition is signalled, under mutex,
        // whenever the previous value was false, whatever the new one is.
        if (!tabReady.getAndSet(event.changed)) {
            mutex.lock();

            try {
                tabCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mutex.unlock();
            }
        }
    }

    final Boolean clearAllData() {
        Map<KeyCategory, SectionWrapKeys> each;
        if ((each = getSections()) != null) {
            for (SectionWrapKeys section : each.values()) {
                // keyMap is cleared inside the loop, so it is already empty when the first
                // category is reported.
                keyMap.clear();

                for (WraperKey wraperKey : section.getWraperKeys()) {
                    String mac = wraperKey.getKeyMacAddress();
                    Log.i(TAG, "clearDataAndPage remove: " + wraperKey.getName() + " Mac:" + mac);
                    // Each MAC leaves the shared scanner, so that device must be scanned again
                    // before it can reappear.
                    BluetoothScanner.getInstance(mContext).removeDevice(mac);
                }

                forwarder.onCategoryRemoved(section.getCategory());
                try {
                    // Each category removal is followed by a 100 ms pause; an interruption only
                    // ends that pause early.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                categoryKeys.remove(section.getCategory());
            }
        }

        // Clears whatever is left and sends one onSectionsChanged, also when getSections returns
        // null.
        categoryKeys.clear();
        forwarder.onSectionsChanged();
        return true;
    }

    final void onStartSuccess(ScanCallback2 scanCb, Boolean res) {
        // stopSearch clears started again and wakes the search thread before the callback is told.
        stopSearch();
        scanCb.onSuccess();
    }

    static void onStartError(ScanCallback2 scanCb, Throwable throwable) {
        scanCb.onSuccess();
    }
}
