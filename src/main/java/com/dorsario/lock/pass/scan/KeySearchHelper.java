/*
 * Builds a key list from position and network state rather than from Bluetooth. A background
 * SearchThread loops while started is set: it reloads visible keys from LockKeyDatabase when
 * keysDirty is set, and turns each key into a ScanDevice holding a distance or elapsed seconds,
 * stored in keyMap under the key's identifier. It then groups those entries into per-category
 * sections in categoryKeys and reports additions, updates and removals through forwarder.
 * Event-bus handlers mark keys dirty, update the stored location or request a new fix, and the
 * loop picks these up on its next pass. shutdown clears everything on a background scheduler and
 * then reports to the caller on the main thread.
 */
package com.dorsario.lock.pass.scan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.event.SessionEvent;
import com.dorsario.baselib.util.NetworkUtils;
import com.dorsario.baselib.location.LocationEvent;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.ScanSwitchEvent;
import com.dorsario.lock.pass.domain.SearchOpenLogBean;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.user.variant.alt.ConnectionChangedEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * State shared with the base class (keys, keyMap, categoryKeys, started, keysDirty, location,
 * tabReady) is read and written both by SearchThread and by event handlers.
 */
public class KeySearchHelper extends KeyScannerBase
{
    private static final String TAG = "LocationSearch";
    private final Context mContext;
    /**
     * Non-null and still subscribed while a shutdown is running, so shutdown runs its clearing
     * work only once per run.
     */
    Subscription searchSubscription;

    private Subscription keyErrorSubscription;
    private Subscription locationSubscription;
    private Subscription loginSubscription;
    private Subscription syncSubscription;
    private Subscription scanSwitchSubscription;
    /**
     * Runs all list maintenance on one thread, so keyMap and categoryKeys change during a pass
     * only through the event handlers.
     */
    private class SearchThread extends Thread
    {

        @Override
        public void run() {
            int loopCount = 0;
            Log.i(TAG, "SearchThread  run");
            // subscribeEvents unsubscribes first, so this replaces the constructor's subscriptions
            // instead of adding a second set.
            subscribeEvents();
            // Step order matters: refreshScanDevices only marks entries, removeEmptySections tests
            // keyMap membership, and removeOverDistanceKeys then drops the marked entries still
            // inside surviving sections.
            while (started.get()) {
                int nextCount = loopCount + 1;
                try {
                    // With loopCount starting at 0, this logs on passes 0, 10, 20 and so on.
                    if (loopCount % 10 == 0) {
                        Log.v(TAG, "loop check!!!");
                    }
                    System.currentTimeMillis();
                    // getAndSet clears the flag in the same step that reads it, so a
                    // KeyErrorResult arriving during the reload sets it again and forces one more
                    // reload on the next pass.
                    if (keysDirty.getAndSet(false)) {
                        loadKeysFromDb();
                        checkDbConsistency();
                    }
                    if (keys.size() > 0) {
                        refreshScanDevices();
                        updateSections();
                        Thread.sleep(50L);
                        notifyNewKeys();
                        Thread.sleep(50L);
                        removeEmptySections();
                        Thread.sleep(50L);
                        removeOverDistanceKeys();
                        // With keys present, the database check runs on every fifth pass
                        // (nextCount 5, 10, ...); with no keys it runs every pass, so sections
                        // left over from deleted keys are still pruned.
                        if (nextCount % 5 == 0) {
                            checkDbConsistency();
                        }
                    } else {
                        checkDbConsistency();
                    }
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lock();
                loopCount = nextCount;
            }
            // Subscriptions are dropped only after the loop ends, which happens once stopSearch or
            // shutdown clears started.
            unsubscribe();
            Log.i(TAG, "SearchThread  finish");
        }
    }
    /**
     * keysDirty and started are set before the thread starts, so its first pass loads keys from
     * the database instead of waiting for an event.
     */
    public KeySearchHelper(Context context) {
        mContext = context.getApplicationContext();
        keysDirty.set(true);
        started.set(true);
        subscribeEvents();
        // The saved "a,b" text from an earlier fix seeds location, so distances can be computed
        // before the new request below answers; nothing is seeded without location permission.
        if (OpenDoorChecker.hasLocationPermissions(mContext)) {
            String text = AppPreferences.getLastSearchKeyLocation(mContext);
            if (!TextUtils.isEmpty(text) && text.contains(",")) {
                String location[] = text.split(",");
                Log.e(TAG, "LocationSearchDeviceHelper: " + location[0] + "-" + location[1]);
                double lon = Double.valueOf(location[0]);
                double lat = Double.valueOf(location[1]);
                this.location = new LatLng(lon, lat);
            }
        }
        requestLocation();
        new SearchThread().start();
    }


    private void requestLocation() {
        // Results come back as LocationEvent posts, which onLocationEvent handles.
        LocationHelper.getInstance().requestLocation(1);
    }
    private void onLocationEvent(LocationEvent event) {
        if(event != null) {
            int type = event.getType();
            TerminusLocation locationData = event.getLocation();
            if (locationData != null) {
                // Every non-null fix replaces location, even one at 0,0. Only fixes with both
                // coordinates non-zero are saved, as "latitude,longitude" (for example 31.2 and
                // 121.4 become "31.2,121.4").
                LatLng location = new LatLng(locationData.getLatitude(), locationData.getLongitude());
                this.location = location;
                if (this.location.latitude != 0  && this.location.longitude != 0) {
                    AppPreferences.setLastSearchKeyLocation(mContext, this.location.latitude + "," + this.location.longitude);
                }
            }
            if (type == 1 && locationData != null) {
                if (locationData.getStatus() == TerminusLocation.LocationStatus.STATUS_SUCCESS) {
                }
            } else if(type == 2 && locationData != null) {
                // For type 2, only STATUS_FAILED triggers another request; other non-success
                // statuses leave location as set above.
                if (locationData.getStatus() != TerminusLocation.LocationStatus.STATUS_SUCCESS) {
                    if (locationData.getStatus()==TerminusLocation.LocationStatus.STATUS_FAILED) {
                        requestLocation();
                    }
                }
            }
        }
    }

    /**
     * This only marks the key. removeOverDistanceKeys removes it from its section and from
     * keyMap later in the same pass.
     */
    private void removeKey(final String cipher) {
        // A key that was never added to keyMap is left out, so marking never creates an entry.
        if (keyMap.containsKey(cipher)) {
            WraperKey wraperKey = keyMap.get(cipher);
            wraperKey.setOverDistance(true);
            keyMap.put(cipher, wraperKey);
        }
    }

    /**
     * Rebuilds the ScanDevice for every loaded key on each pass. Without network, and for keys
     * without remote support or marked isTerminusKey, the key is only marked. With a usable
     * position, a key in range reports its distance and keys out of range are marked. Without a
     * usable position, the value stored is the number of seconds since the last open.
     */
    private void refreshScanDevices() {
        boolean networkConnected = NetworkUtils.isNetworkAvailable(mContext);
        boolean supportLocation =  OpenDoorChecker.hasLocationPermissions(mContext);
        for (KeyBean key : keys) {
            String cipher;
            // keyMap is keyed by mac for isTerminusKey keys and by cipher for all others;
            // checkDbConsistency derives the key the same way.
            cipher = key.isTerminusKey ? key.mac : key.cipher;
            if (!networkConnected) {
                //network not connected, update as offline
                removeKey(cipher);
                continue;
            }
            if (!isRemoteSupported(key) || key.isTerminusKey ) {
                //not support remote, update as offline
                removeKey(cipher);
                continue;
            }
            ScanDevice scanDevice = null;
            SearchOpenLogBean openLogBean = LockKeyDatabase.getInstance().findOpenLogByMac(cipher);
                if (supportLocation && location != null && location.latitude != 0
                        && location.longitude != 0 ) {
                    LatLng keyLocation = new LatLng(key.latitude, key.longitude);
                    // In range, the distance is measured from the position of the last recorded
                    // open when one is stored, and otherwise from the key's own coordinates. The
                    // (int) casts truncate, so 12.7 becomes 12.
                    DistanceHelper.DistanceResult result = DistanceHelper.checkDistance(keyLocation, location);
                    if (result.inRange) {
                        LatLng open = null;
                        DistanceHelper.DistanceResult resultOpen;
                        if (openLogBean != null && openLogBean.lat !=0 && openLogBean.lon != 0) {
                            open = new LatLng(openLogBean.lat, openLogBean.lon);
                        }
                        if (open == null) {
                            scanDevice = new ScanDevice(key.name, key.mac, (int) result.distance,
                                    System.currentTimeMillis());
                        } else {
                            resultOpen = DistanceHelper.checkDistance(open, location);
                            scanDevice = new ScanDevice(key.name, key.mac, (int) resultOpen.distance,
                                    System.currentTimeMillis());
                        }
                        // In this branch the timestamp is the last open time, or 0 when no open
                        // was ever logged.
                        scanDevice.setTimestamp(openLogBean == null ?
                                0 : openLogBean.time);
                    }
                } else {
                    // Example: with the last open 100 s before now, time is 100. With no open log,
                    // time is the whole current time in seconds. openLogBean.time is subtracted
                    // from seconds here, so it is treated as seconds.
                    final long curTime = System.currentTimeMillis();
                    long time;
                    if (openLogBean == null) {
                        time = curTime / 1000L;
                    } else {
                        time = curTime / 1000L - openLogBean.time;
                    }
                    scanDevice = new ScanDevice(key.name, key.mac, (int) time,
                            curTime);
                }
            if (scanDevice != null) {
                // An existing entry is replaced by a new WraperKey built from the current KeyBean.
                // Its device keeps this pass's name, address and value, passes the previous
                // device's timestamp to the constructor, and then has this pass's timestamp
                // applied through setTimestamp.
                if (keyMap.containsKey(cipher)) {
                    WraperKey wraperKey = keyMap.get(cipher);
                    ScanDevice currentDevice = wraperKey.getScanDevice();
                    long lastTime = scanDevice.getTimestamp();

                    wraperKey = new WraperKey(key);
                    scanDevice = new ScanDevice(scanDevice.getName(), scanDevice.getAddress(),
                            scanDevice.getRssi(), currentDevice.getTimestamp());
                    scanDevice.setTimestamp(lastTime);

                    wraperKey.updateScanDevice(scanDevice);
                    keyMap.put(cipher, wraperKey);
                } else {
                    // Only first-time entries get setNewAdd, which updateSections and
                    // notifyNewKeys use to tell additions from updates.
                    WraperKey wraperKey = new WraperKey(key);
                    wraperKey.setNewAdd(true);
                    keyMap.put(cipher, wraperKey);

                    wraperKey.updateScanDevice(scanDevice);
                }
            } else {
                // A null device means the location branch found the key out of range.
                removeKey(cipher);
            }
        }
    }

    private boolean isRemoteSupported(KeyBean key) {
        return key.isSupportRemote();
    }

    /**
     * Puts each keyMap entry into the section for its category, creating the section when needed.
     * It then announces each new section that has keys, once, because setNotNewAdd follows the
     * call. A new section that is still empty waits for a later pass. Announcements are spaced 200
     * ms apart.
     */
    private void updateSections() {
        SectionWrapKeys keysSection;
        KeyCategory category;
        for (WraperKey wraperKey : keyMap.values()) {
            category = wraperKey.getCategory();
            if (categoryKeys.containsKey(category)) {
                keysSection = categoryKeys.get(category);
            } else {
                keysSection = new SectionWrapKeys(category);
                categoryKeys.put(category, keysSection);
            }
            keysSection.updateWrapKey(wraperKey);
        }

        for (SectionWrapKeys section : categoryKeys.values()) {
            if (section.isNewAdd() && section.getWraperKeys().size() > 0) {
                forwarder.onSectionAdded(section);
                section.setNotNewAdd();
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyNewKeys() {
        // Sections just announced by updateSections are skipped. An older section is reported once
        // for each batch of newly added keys, because setNoNewKeys clears the flag.
        for (SectionWrapKeys section : categoryKeys.values()) {
            if (!section.isNewAdd()) {
                if (section.isHasNewKeys()) { //if new online keys in this section
                    forwarder.onSectionUpdated(section);
                    section.setNoNewKeys();
                }
            }
        }
    }


    /**
     * A section is removed when none of its keys remain in keyMap or when the section reports
     * itself over distance. Its keys leave keyMap too. Listener calls wait until iteration ends.
     */
    private void removeEmptySections() {
        // Removed categories are collected and reported only after iteration, so listener code
        // runs after categoryKeys has been changed. Calls are spaced 30 ms apart.
        List<KeyCategory> removedCategoryList = new ArrayList<>();
        Iterator<SectionWrapKeys> iterator = categoryKeys.values().iterator();
        List<WraperKey> keys;
        SectionWrapKeys sectionWrapKeys;
        WraperKey wraperKey;
        while (iterator.hasNext()) {
            boolean isEmpty = true;
            sectionWrapKeys = iterator.next();
            keys = sectionWrapKeys.getWraperKeys();
            for (WraperKey key : keys) {
                if (keyMap.containsKey(key.getPrimaryKey())) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty || sectionWrapKeys.sectionOverDistance()) {
                Iterator<WraperKey> keysIt = keys.iterator();
                while (keysIt.hasNext()) {
                    wraperKey = keysIt.next();
                    // An over-distance section drops all of its keys from keyMap, including keys
                    // still present there.
                    keyMap.remove(wraperKey.getPrimaryKey());
                    keysIt.remove();
                }
                iterator.remove();
                //update view by remove section
                removedCategoryList.add(sectionWrapKeys.getCategory());
            }
        }
        for (KeyCategory category : removedCategoryList) {
            forwarder.onCategoryRemoved(category);
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the keys marked by removeKey from both their section and keyMap. Each touched
     * section is reported once.
     */
    private void removeOverDistanceKeys() {
        // Sections are reported after the scan of all categories, each at most once even if
        // several of its keys were removed, 10 ms apart.
        List<SectionWrapKeys> needUpdateSections = new ArrayList<>();
        boolean update;
        for (SectionWrapKeys section : categoryKeys.values()) {
            update = false;
            for (Iterator<WraperKey> iterator = section.getWraperKeys().iterator(); iterator.hasNext(); ) {
                WraperKey keyBean = iterator.next();
                if (keyBean.isOverDistance()) {
                    update = true;
                    Log.w(TAG, "removeTimeoutInvalidItem: " + keyBean.getName() + " over distance ");
                    keyMap.remove(keyBean.getPrimaryKey());
                    iterator.remove();
                    continue;
                }
            }
            if (update) {
                needUpdateSections.add(section);
            }
        }

        for (SectionWrapKeys section : needUpdateSections) {
            forwarder.onSectionUpdated(section);
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadKeysFromDb() {
        // The list is refilled in place, so the base class's keys reference stays the same.
        this.keys.clear();
        List<KeyBean> keys = LockKeyDatabase.getInstance().findVisibleKeys();
        Log.i(TAG, "updateKeysFromDb size: " + keys.size());
        this.keys.addAll(keys);
    }

    /**
     * check key existence in db and key is removed or not
     */
    private void checkDbConsistency() {
        // Drops every section entry whose KeyBean is no longer in the loaded list (as judged by
        // KeyBean's equality) from both the section and keyMap. It also drops sections left with
        // no keys. onSectionsChanged fires on every call, even when nothing was removed.
        Map.Entry<KeyCategory, SectionWrapKeys> entry;
        KeyBean bean;
        List<WraperKey> keys;
        for (Iterator<Map.Entry<KeyCategory, SectionWrapKeys>> iterator = categoryKeys.entrySet().iterator();
        iterator.hasNext(); ) {
            entry = iterator.next();
            keys = entry.getValue().getWraperKeys();
            WraperKey keyBean;
            String mac;
            for (Iterator<WraperKey> iteratorKey = keys.iterator(); iteratorKey.hasNext(); ) {
                keyBean = iteratorKey.next();
                bean = keyBean.getKey();
                // The qualifier is needed because the local keys list hides the field.
                if (!KeySearchHelper.this.keys.contains(bean)) {
                    //key not in database
                    mac = keyBean.getKey().isTerminusKey ? bean.mac : bean.cipher;
                    keyMap.remove(mac);
                    iteratorKey.remove();
                    Log.i(TAG, "checkOrderAndRemovedSection: remove db not exit key: " + mac);
                }
            }
            if (keys.size() == 0) {
                iterator.remove();
                Log.i(TAG, "checkOrderAndRemovedSection: remove db not exit KeyCategory: " + entry.getKey().name());
            }
        }
        forwarder.onSectionsChanged();
    }


    @Override
    public void shutdown(final ScanCallback2 callback) {
        // started and the key collections are cleared at once so the loop stops producing entries.
        // Section removal runs in the background. The error path also calls onSuccess, so the
        // caller's switch goes ahead even if clearing throws.
        if (searchSubscription == null || searchSubscription.isUnsubscribed()) {
            started.set(false);
            keys.clear();
            keyMap.clear();
            searchSubscription =
                    RequestHelper.create(() -> clearAllSections()
                    ).subscribeOn(SchedulerProvider.background())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onSearchReady(callback, o), o -> onSearchError(callback, o));
        }
    }

    /**
     * Reports each category from getSections as removed, 100 ms apart, then clears categoryKeys
     * and sends one onSectionsChanged. It always returns true.
     */
    final Boolean clearAllSections() {
        Map<KeyCategory, SectionWrapKeys> categories = getSections();
        if (categories != null) {
            for (SectionWrapKeys keys : categories.values()) {
                categoryKeys.remove(keys.getCategory());
                forwarder.onCategoryRemoved(keys.getCategory());
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        }

        categoryKeys.clear();
        forwarder.onSectionsChanged();
        return true;
    }

    /**
     * The Boolean result of clearAllSections is not used; stopSearch runs before the callback so
     * the old loop is already told to end when the caller builds a replacement.
     */
    final void onSearchReady(ScanCallback2 callback, Boolean keys) {
        stopSearch();
        callback.onSuccess();
    }

    static void onSearchError(ScanCallback2 callback, Throwable error) {
        callback.onSuccess();
    }

    @Override
    public void stopSearch() {
        // Clearing started ends SearchThread's loop after its current pass.
        started.set(false);
        signal();
    }


    /********* event handling **********/

    private void subscribeEvents() {
        // Unsubscribing first makes repeat calls (from the constructor and from the thread)
        // replace the subscriptions rather than duplicate them.
        unsubscribe();
        keyErrorSubscription = EventBusHelper.getInstance()
                .toObservable(KeyErrorResult.class)
                .subscribe(o -> onKeyChanged((KeyErrorResult) o));
        locationSubscription = EventBusHelper.getInstance()
                .toObservable(LocationEvent.class)
                .subscribe(o -> onLocationEvent((LocationEvent) o));
        scanSwitchSubscription = EventBusHelper.getInstance().toObservable(ScanSwitchEvent.class).subscribe(o -> onScanSwitch((ScanSwitchEvent) o));
        loginSubscription = EventBusHelper.getInstance().toObservable(ConnectionChangedEvent.class)
                .subscribe(o -> onNetworkChanged((ConnectionChangedEvent) o));
        syncSubscription = EventBusHelper.getInstance().toObservable(SessionEvent.class).subscribe(o -> onSyncResult((SessionEvent) o));
    }

    final void onKeyChanged(KeyErrorResult event) {
        // Any key error result forces a full reload from the database on the next pass.
        keysDirty.set(true);
    }

    private void onScanSwitch(ScanSwitchEvent event) {
        // getAndSet returns the previous value, so the signal is sent only when tabReady was false
        // before this event, whatever the new value. The signal is made while holding mutex, as
        // Condition.signal requires.
        if (!tabReady.getAndSet(event.enabled)) {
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

    private void onNetworkChanged(ConnectionChangedEvent event) {
        // A fresh fix is requested only when the network is available after the change.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            requestLocation();
        }
    }

    private void onSyncResult(SessionEvent event) {
        // State 0 requests a fix; any other state only records the current time with
        // setScanEnterBgTime.
        if (event.state == 0) {
            requestLocation();
        } else {
            AppPreferences.setScanEnterBgTime(mContext, System.currentTimeMillis());
        }
    }

    private void unsubscribe() {
        // Null checks cover the first call from subscribeEvents, made before any subscription
        // exists.
        if (keyErrorSubscription != null && !keyErrorSubscription.isUnsubscribed()) {
            keyErrorSubscription.unsubscribe();
        }
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (syncSubscription != null && !syncSubscription.isUnsubscribed()) {
            syncSubscription.unsubscribe();
        }
        if (scanSwitchSubscription != null && !scanSwitchSubscription.isUnsubscribed()) {
            scanSwitchSubscription.unsubscribe();
        }
    }

}
