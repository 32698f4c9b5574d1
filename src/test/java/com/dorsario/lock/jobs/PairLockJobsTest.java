package com.dorsario.lock.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.lock.Phone;
import com.dorsario.lock.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.BleScanner;
import com.dorsario.lock.key.KeyPairFragment;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.key.KeyPairSuccessFragment;
import com.dorsario.lock.key.SearchDeviceFragment;
import com.dorsario.lock.key.SearchDeviceListFragment;
import com.dorsario.stubs.lock.LockModel;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** Pairing a lock with the phone over BLE, with the stand-in lock (job 22). */
@RunWith(RobolectricTestRunner.class)
public class PairLockJobsTest {

    @BeforeClass
    public static void startBackend() {
        TestServer.get();
    }

    /**
     * Locks of earlier tests are powered off; the pairing search's scanners, which keep the
     * adapter and the LE support of the phone they first saw, start anew on this BLE phone.
     */
    @Before
    public void powerOffOtherLocks() throws ReflectiveOperationException {
        OpenDoorJobsTest.clearLocksAndKeysNow();
        LockPeer.enableBluetooth();
        for (Class<?> c : new Class<?>[]{TerminusBluetoothScanner.class, BleScanner.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The lock and its key go, and the account signs out, so later tests start without them. */
    @After
    public void cleanUp() {
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /** Job 22: search → the device list → the pair dialog → the pair form → the success screen. */
    @Test
    public void pairLockFoundNearby() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:22";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000022");
        MainActivity main = Accounts.startMain(0);

        SearchDeviceFragment.start(main);
        ActivityController<CommonFragmentActivity> radarController = Robolectric.buildActivity(
                CommonFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity radar = radarController.get();
        Phone.settle(500);
        radar.findViewById(R.id.tv_device_list).performClick();
        radarController.pause();
        Activity listScreen = Phone.follow(radar);
        assertNotNull(Accounts.hosted(listScreen, SearchDeviceListFragment.class));
        ListView list = findList(listScreen);
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        Phone.settle(300);
        DialogFragment dialog = (DialogFragment) listScreen.getFragmentManager().findFragmentByTag("KeyPairDialog");
        assertNotNull("the pair dialog is shown", dialog);
        dialog.getDialog().findViewById(R.id.halo_button).performClick();
        Phone.settle(300);

        Activity form = Phone.follow(listScreen);
        KeyPairFragment pair = Accounts.hosted(form, KeyPairFragment.class);
        assertNotNull(pair);
        ((EditText) findFirst(form.findViewById(R.id.pair_et_pair_password), EditText.class)).setText(LockModel.FACTORY_SECRET);
        form.findViewById(R.id.pair_btn_confirm).performClick();
        Phone.until(() -> lock.getModel().getKeys().size() == 1, 40000);
        Phone.until(() -> LockKeyDatabase.getInstance().findTerminusKeyByMac(mac) != null, 20000);
        Activity success = Phone.follow(form);
        assertNotNull("the success screen follows", success);
        assertNotNull(Accounts.hosted(success, KeyPairSuccessFragment.class));
        assertTrue("the first key paired is the lock's admin", lock.getModel().getKeys().get(0).admin);
    }

    static ListView findList(Activity screen) {
        return (ListView) findFirst(screen.getWindow().getDecorView(), ListView.class);
    }

    static android.view.View findFirst(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = findFirst(g.getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

}
