package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Opening doors over BLE with the stand-in lock (jobs of issue 14). */
@RunWith(RobolectricTestRunner.class)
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
        LockManager.getInstance(Accounts.app()).addRemoteKey(name, lock.getMac(), "", "", "", "000000", "", true,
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

    /** Job 8: the home tab finds the paired key nearby, the open button opens the door. */
    @Test
    public void openDoorFromHomeTab() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:08";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000008");
        pair(lock, "0#0001A100000008");

        MainActivity main = Accounts.startMain(0);
        Phone.until(() -> Phone.texts(main).stream().anyMatch(t -> t.startsWith(main.getString(R.string.pass_current_key_hint))), 30000);
        main.findViewById(R.id.open_door_btn).performClick();
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        shows(open, open.getString(R.string.open_success), 10000);
        assertEquals("the lock saw its own paired key", 1, lock.getModel().getKeys().size());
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
