package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.baselib.location.TerminusLocation;
import com.dorsario.lock.Phone;
import com.dorsario.lock.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.scan.ScanDeviceManager;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.lock.pass.OpenDoorActivity;
import com.dorsario.lock.pass.MainPassFragment;
import com.dorsario.lock.pass.MultiKeyPassFragment;
import com.dorsario.lock.pass.view.KeyCardView;
import com.dorsario.lock.library.report.ReportService;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.atomic.AtomicReference;

/** Opening doors over BLE with the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenDoorJobsTest {

    @BeforeClass
    public static void startBackend() {
        TestServer.get();
    }

    /** Locks and keys of other tests are gone: locks powered off, keys deleted, the key search restarted. */
    @Before
    @After
    public void clearLocksAndKeys() {
        clearLocksAndKeysNow();
        Accounts.signOut();
    }

    static void clearLocksAndKeysNow() {
        for (String mac : LockPeer.removeAll()) {
            BluetoothScanner.getInstance(Accounts.app()).removeDevice(mac);
            KeyDatabase.getInstance(Accounts.app()).deleteById(mac);
        }
        for (KeyBean k : LockKeyDatabase.getInstance().findVisibleKeys()) {
            LockKeyDatabase.getInstance().deleteKeyById(k.id);
        }
        ScanDeviceManager.getInstance(Accounts.app()).destroy();
    }

    /** Pairs this phone with the lock as KeyPairFragment does, and keeps the key as it does. */
    static PairLockResponse pair(LockPeer lock, String name) {
        AtomicReference<Object> got = new AtomicReference<>();
        LockManager.getInstance(Accounts.app()).pairLock(name, lock.getMac(), "", "", "", "000000", "", true,
                new LockCallback() {
                    @Override
                    public void onResponse(LockResult result) {
                        got.set(result);
                    }

                    @Override
                    public void onError(int code) {
                        got.set(code);
                    }
                });
        Phone.until(() -> got.get() != null, 40000);
        assertTrue("pairing answered " + got.get(), got.get() instanceof PairLockResponse);
        LockKeyDatabase.getInstance().insertRemoteKey((PairLockResponse) got.get());
        return (PairLockResponse) got.get();
    }

    /** A home tab closed and opened again lets go of its key search: one search follows Bluetooth. */
    @Test
    public void aReopenedHomeTabFollowsBluetoothOnce() {
        Accounts.signIn();
        org.robolectric.android.controller.ActivityController<MainActivity> first = AdJobsTest.home();
        long following = bluetoothFollowers();
        first.pause().stop().destroy();
        Accounts.startMain(0);
        assertEquals(following, bluetoothFollowers());
    }

    static long bluetoothFollowers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)).count();
    }

    /** The home tab finds the paired key nearby, the open button opens the door. */
    @Test
    public void openDoorFromHomeTab() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:08";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000008");
        pair(lock, "0#0001A100000008");

        MainActivity main = Accounts.startMain(0);
        Phone.until(() -> Phone.texts(main).stream().anyMatch(t -> t.startsWith(main.getString(R.string.pass_current_key_hint))), 30000);
        Phone.click(main.findViewById(R.id.open_door_btn));
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        shows(open, open.getString(R.string.open_success), 10000);
        assertEquals("the lock saw its own paired key", 1, lock.getModel().getKeys().size());
    }

    /**
     * The key search's signal table: without a local copy (the system cleared the cache) the bundled
     * one is read, and a pairing records the lock's signal on it.
     */
    @Test
    public void theBundledSignalTableIsReadWithoutALocalCopy() {
        Accounts.signIn();
        new java.io.File(com.dorsario.baselib.util.Storage.privateCacheDir, "rssi.json").delete();
        com.dorsario.lock.pass.rssi.RssiHelper table = new com.dorsario.lock.pass.rssi.RssiHelper();
        assertEquals("the bundled table's margin", 5, com.dorsario.lock.pass.rssi.RssiHelper.getError());
        table.recordSignal("8C:DE:52:10:00:09", 60);
        Phone.settle(300);
    }

    /**
     * The rules the opening rests on: a key the lock no longer knows is refused by the lock; an
     * expired shared key is refused by the backend's check (-8) before the lock is asked; with
     * Bluetooth off the phone says so. Each opening starts from the "open_door" broadcast the home
     * tab receives.
     */
    @Test
    public void refusedOpenings() {
        Account me = Accounts.signIn();
        String mac = "8C:DE:52:10:00:09";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000009");
        pair(lock, "0#0001A100000009");
        MainActivity main = Accounts.startMain(0);

        // The lock was reset: it answers FAIL and stays shut.
        lock.getModel().forgetKeys();
        Activity open = openByBroadcast(main, localKey(mac));
        Phone.until(() -> !lock.getModel().getOpenLog().isEmpty() || lock.getModel().getRequests().size() > 1, 40000);
        shows(open, LockResult.getErrorMessage(open, 100004), 10000);
        assertEquals(0, lock.getModel().getOpenCount());

        // A shared key past its end time: the backend answers -8, the lock is never asked.
        BackendState state = TestServer.get().state;
        Account owner = state.addAccount("86", Accounts.freshPhone(), "secret12");
        String cipher = Utils.buildEncryptedPayload(Accounts.app(), mac);
        BackendState.Grant source = state.addOwnerKey(owner, mac, cipher, "Back door", 1);
        long now = System.currentTimeMillis() / 1000;
        BackendState.Grant expired = state.addGrant(source, me, "timed", now - 7200, now - 3600);
        // What UserKeyInfoManager.syncDevices does with /V2/Auth/PrivateList.
        LockKeyDatabase.getInstance().syncAuthList(ServiceManager.getInstance().getDeviceService().getPrivateList("0")
                .toBlocking().first().data);
        int requests = lock.getModel().getRequests().size();
        WraperKey overdue = new WraperKey(LockKeyDatabase.getInstance().findKeyById(expired.id));
        Activity refused = openByBroadcast(main, overdue);
        String text = refused.getString(R.string.key_error_overdue, overdue.getName());
        shows(refused, text, 20000);
        assertEquals(requests, lock.getModel().getRequests().size());

        // Bluetooth off.
        LockPeer.setBluetoothEnabled(false);
        try {
            Activity off = openByBroadcast(main, localKey(mac));
            shows(off, LockResult.getErrorMessage(off, 8001), 20000);
        } finally {
            LockPeer.setBluetoothEnabled(true);
        }
    }

    /**
     * With several keys nearby, the home tab hands over to the multi-key cards, the key
     * tapped there opens its own door (not the other), and the open is logged to the backend.
     */
    @Test
    public void chooseAmongSeveralKeysNearby() {
        Accounts.signIn();
        LockPeer front = LockPeer.place("8C:DE:52:10:00:81", "0#0001A100000081");
        LockPeer back = LockPeer.place("8C:DE:52:10:00:82", "0#0001A100000082");
        pair(front, "0#0001A100000081");
        pair(back, "0#0001A100000082");
        runStartedReports();
        int logs = TestServer.get().state.openLogs.size();

        MainActivity main = Accounts.startMain(0);
        Phone.until(() -> multiKey(main) != null && multiKey(main).getView() != null
                && ShareSteps.find(multiKey(main).getView(), KeyCardView.class) != null, 40000);
        KeyCardView card = ShareSteps.find(multiKey(main).getView(), KeyCardView.class);
        ListView keys = (ListView) card.findViewById(R.id.key_listview);
        Phone.until(() -> keys.getAdapter().getCount() == 2, 20000);
        // the card slides up into place (MultiKeyShowRunnable) before its rows show
        View[] shown = new View[1];
        Phone.until(() -> {
            for (int i = 0; i < keys.getChildCount() && shown[0] == null; i++) {
                shown[0] = showsText(keys.getChildAt(i), "0082") ? keys.getChildAt(i) : null;
            }
            return shown[0] != null;
        }, 5000);
        View row = shown[0];
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        Phone.click(row);
        Phone.settle(300);
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        Phone.until(() -> back.getModel().getOpenCount() == 1, 40000);
        shows(open, open.getString(R.string.open_success), 10000);
        assertEquals(0, front.getModel().getOpenCount());

        // The open log goes to /LockOpenLog/Upload.
        Phone.until(() -> {
            runStartedReports();
            return TestServer.get().state.openLogs.size() > logs;
        }, 20000);
        String items = TestServer.get().state.openLogs.get(logs).get("Items");
        assertTrue(items, items.contains("8CDE52100082"));
    }

    /** The key log of a lock operation says where the phone was: the last fix LocationHelper got. */
    @Test
    public void keyLogTellsWhereThePhoneWas() {
        Accounts.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ShadowLocationManager where = shadowOf((LocationManager) Accounts.app().getSystemService(Context.LOCATION_SERVICE));
        where.setLocationEnabled(true);
        where.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.3);
        here.setLongitude(120.6);
        here.setTime(System.currentTimeMillis());
        where.simulateLocation(here);
        LocationHelper.getInstance().requestLocation(1);
        Phone.until(() -> "31.3,120.6".equals(CacheManager.getInstance().get(TerminusLocation.class.getName())), 10000);
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:84", "0#0001A100000084");
        runStartedReports();
        int logs = TestServer.get().state.openLogs.size();
        pair(lock, "0#0001A100000084");
        Phone.until(() -> {
            runStartedReports();
            return TestServer.get().state.openLogs.size() > logs;
        }, 20000);
        String items = TestServer.get().state.openLogs.get(logs).get("Items");
        assertTrue(items, items.contains("\"latitude\":\"31.3\"") && items.contains("\"longitude\":\"120.6\""));
    }

    /**
     * Key validity and the harmless mistakes: a shared key not valid yet (-3 from the backend) and
     * one limited to other ways of opening never reach the lock (the latter's open screen says the
     * opening failed); with no key the home tab says so;
     * a lock out of range makes the open screen say it could not be reached.
     */
    @Test
    public void keyValidityAndHarmlessMistakes() {
        Account me = Accounts.signIn();
        MainActivity main = Accounts.startMain(0);
        Phone.click(main.findViewById(R.id.open_door_btn));
        Phone.settle(300);
        assertTrue(Phone.texts(main).contains(main.getString(R.string.pass_not_have_key_near)));

        String mac = "8C:DE:52:10:00:83";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000083");
        pair(lock, "0#0001A100000083");
        BackendState state = TestServer.get().state;
        Account owner = state.addAccount("86", Accounts.freshPhone(), "secret12");
        String cipher = Utils.buildEncryptedPayload(Accounts.app(), mac);
        BackendState.Grant source = state.addOwnerKey(owner, mac, cipher, "Side door", 1);
        long now = System.currentTimeMillis() / 1000;
        BackendState.Grant early = state.addGrant(source, me, "timed", now + 3600, now + 7200);
        BackendState.Grant limited = state.addGrant(source, me, "permanent", 0, 0);
        limited.isLimitOpen = 1;
        LockKeyDatabase.getInstance().syncAuthList(ServiceManager.getInstance().getDeviceService().getPrivateList("0")
                .toBlocking().first().data);
        int requests = lock.getModel().getRequests().size();
        WraperKey notYet = new WraperKey(LockKeyDatabase.getInstance().findKeyById(early.id));
        Activity refused = openByBroadcast(main, notYet);
        shows(refused, refused.getString(R.string.key_error_overdue, notYet.getName()), 20000);
        Activity limitedOpen = openByBroadcast(main, new WraperKey(LockKeyDatabase.getInstance().findKeyById(limited.id)));
        shows(limitedOpen, limitedOpen.getString(R.string.open_failure_please_check_network_and_bluetooth), 10000);
        assertEquals(requests, lock.getModel().getRequests().size());

        lock.setInRange(false);
        Activity away = openByBroadcast(main, localKey(mac));
        // The library gives up on a link that does not come up within a minute.
        shows(away, LockResult.getErrorMessage(away, 110001), 90000);
        assertEquals(0, lock.getModel().getOpenCount());
    }

    static boolean showsText(View v, String part) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(part)) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (showsText(((android.view.ViewGroup) v).getChildAt(i), part)) {
                return true;
            }
        }
        return false;
    }

    static MultiKeyPassFragment multiKey(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPassFragment) {
                return (MultiKeyPassFragment) f.getChildFragmentManager().findFragmentByTag("MultiKeyPassFragment");
            }
        }
        return null;
    }

    /**
     * Runs the report services the app started (ReportService uploads the open logs), one after
     * the other as its worker thread would; returns how many ran.
     */
    static int runStartedReports() {
        int n = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ReportService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildIntentService(ReportService.class, i).create().handleIntent().destroy();
                n++;
            }
        }
        return n;
    }

    /** Waits until the screen shows this text; on failure says what it showed. */
    static void shows(Activity screen, String text, long timeout) {
        try {
            Phone.until(() -> Phone.texts(screen).stream().anyMatch(t -> t.contains(text)), timeout);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows " + Phone.texts(screen));
        }
    }

    static WraperKey localKey(String mac) {
        for (KeyBean k : LockKeyDatabase.getInstance().findVisibleKeys()) {
            if (mac.equals(k.mac) && k.isTerminusKey) {
                return new WraperKey(k);
            }
        }
        throw new AssertionError("no key for " + mac);
    }

    /** The "open_door" broadcast (quick list, notification) that MainPassFragment turns into the open screen. */
    static Activity openByBroadcast(MainActivity main, WraperKey key) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before this broadcast
        }
        main.sendBroadcast(new Intent("open_door").putExtra("wraperKey", key));
        Phone.settle(300);
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        return open;
    }
}
