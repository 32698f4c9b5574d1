/*
 * Drives lock pairing and key-chain copying through the app's real screens: each test signs in,
 * places lock or fob peers by MAC and name, follows each started activity with Phone.follow, and
 * waits with Phone.until for the peer's model or the local key databases to change. @Before clears
 * locks and keys, turns Bluetooth on and resets the two scanner singletons; @After clears again
 * and signs out. Each test therefore sees only the peers it places itself. The static view helpers
 * at the end walk the view tree to find lists, rows and clickable children, and wait until a row
 * is laid out before returning it.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.lock.Phone;
import com.dorsario.lock.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.BleScanner;
import com.dorsario.lock.key.KeyExistFragment;
import com.dorsario.lock.key.KeyNearbyFoundFragment;
import com.dorsario.lock.key.KeyNearbyFragment;
import com.dorsario.lock.key.KeyNearbyListFragment;
import com.dorsario.lock.key.KeyNearbyPairFragment;
import com.dorsario.lock.key.KeyNearbyPairSuccessFragment;
import com.dorsario.lock.key.KeyPairFragment;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.key.results.ConfirmResult;
import com.dorsario.lock.key.keychain.KeyChainProductFragment;
import com.dorsario.lock.key.keychain.TargetKeySelectFragment;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.stubs.lock.KeyChainModel;
import com.dorsario.lock.key.KeyManageFragment;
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
import org.robolectric.shadows.ShadowChoreographer;

/** Pairing a lock with the phone over BLE and copying keys to a key-chain fob, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PairLockJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Fetched once before any test of the class runs, so the sign-ins in every test have a
        // backend to reach.
        TestServer.get();
    }

    /**
     * Locks of earlier tests are powered off; the pairing search's scanners, which keep the
     * adapter and the LE support of the phone they first saw, start anew on this BLE phone.
     */
    @Before
    public void powerOffOtherLocks() throws ReflectiveOperationException {
        // Locks and keys left by an earlier test class are removed before Bluetooth and the
        // scanners are set up for this test.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        LockPeer.enableBluetooth();
        freshScanners();
    }

    /** The pairing search's scanners start anew, on the phone as it is now. */
    static void freshScanners() throws ReflectiveOperationException {
        // Both scanners are reset the same way, through a private static field named "instance".
        for (Class<?> c : new Class<?>[]{TerminusBluetoothScanner.class, BleScanner.class}) {
            // getDeclaredField throws NoSuchFieldException, a ReflectiveOperationException, if the
            // field is missing, so setup fails instead of running with an old scanner.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // For a static field the receiver argument is ignored; the second null empties the
            // singleton, so the next search builds a new scanner.
            f.set(null, null);
        }
    }

    /** The lock and its key go, and the account signs out, so later tests start without them. */
    @After
    public void cleanUp() {
        // Clearing again after the test means a later class that skips its own clearing still
        // starts without this test's lock and key.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /** Search → the device list → the pair dialog → the pair form → the success screen. */
    @Test
    public void pairLockFoundNearby() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:22";
        // The peer is in range from this point, before the search starts.
        LockPeer lock = LockPeer.place(mac, "0#0001A100000022");
        MainActivity main = Accounts.startMain(0);

        SearchDeviceFragment.start(main);
        // The search screen is built from the intent that start left on main's shadow; setup()
        // takes it through create, start and resume, and the controller is kept so it can be
        // paused by hand.
        ActivityController<CommonFragmentActivity> radarController = Robolectric.buildActivity(
                CommonFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity radar = radarController.get();
        // Gives the radar page 500 ms to lay out and begin searching before its device-list link
        // is tapped.
        Phone.settle(500);
        Phone.click(radar.findViewById(R.id.tv_device_list));
        // The radar is paused before the list screen is followed, as it would be when the list
        // covers it.
        radarController.pause();
        Activity listScreen = Phone.follow(radar);
        assertNotNull(Accounts.hosted(listScreen, SearchDeviceListFragment.class));
        ListView list = findList(listScreen);
        // Up to 20 s for the adapter to be set and to hold exactly the one placed lock.
        Phone.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        Phone.click(listScreen.findViewById(R.id.right_title_bar)); // "Refresh": the list is searched anew
        // After the refresh the adapter is already set, so only the count is awaited; the same
        // single lock must be found again.
        Phone.until(() -> list.getAdapter().getCount() == 1, 20000);
        // Passes the first laid-out row as the clicked view, or null when none is laid out, with
        // position 0 and id 0.
        Phone.shown(list).performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        Phone.settle(300);
        // The dialog is found by its tag on the list screen's fragment manager; a null result
        // fails the assertion.
        DialogFragment dialog = (DialogFragment) listScreen.getFragmentManager().findFragmentByTag("KeyPairDialog");
        assertNotNull("the pair dialog is shown", dialog);
        Phone.click(dialog.getDialog().findViewById(R.id.halo_button));
        Phone.settle(300);

        // The dialog's button starts the pair form from the list screen, so it is followed from
        // there.
        Activity form = Phone.follow(listScreen);
        KeyPairFragment pair = Accounts.hosted(form, KeyPairFragment.class);
        assertNotNull(pair);
        ((EditText) findFirst(form.findViewById(R.id.pair_et_pair_password), EditText.class)).setText(LockModel.FACTORY_SECRET);
        // Confirm sends the factory secret, which this lock checks because no pairing secret was
        // set on it.
        Phone.click(form.findViewById(R.id.pair_btn_confirm));
        // The lock must hold the key before the phone's database is checked, and the success
        // screen is followed only after both.
        Phone.until(() -> lock.getModel().getKeys().size() == 1, 40000);
        Phone.until(() -> LockKeyDatabase.getInstance().findTerminusKeyByMac(mac) != null, 20000);
        Activity success = Phone.follow(form);
        assertNotNull("the success screen follows", success);
        assertNotNull(Accounts.hosted(success, KeyPairSuccessFragment.class));
        // The first key is read because the lock had no keys before this pairing.
        assertTrue("the first key paired is the lock's admin", lock.getModel().getKeys().get(0).admin);

        // the name given on the success page is the key's name in My keys
        Phone.click(success.findViewById(R.id.pair_rl_key_name));
        // The editor is opened for a result; its request code is read right away so the later
        // returnTo can hand the result back under it.
        Activity editor = KeyJobsTest.forResult(success);
        int req = KeyJobsTest.askedCode;
        ((EditText) editor.findViewById(R.id.et_content)).setText("Front porch");
        Phone.click(editor.findViewById(R.id.right_title_bar));
        // The result is delivered to the success screen by hand, with the code asked for.
        KeyJobsTest.returnTo(success, req, editor);
        KeyManageFragment.openKeyList(main);
        Activity keys = Phone.follow(main);
        // Up to 15 s for the renamed key to appear in the key list's texts.
        Phone.until(() -> Phone.texts(keys).contains("Front porch"), 15000);
    }

    /**
     * The nearby search opens the found page for a lock that turns up while it searches,
     * its pair page takes the PIN the lock was set to (the lock checks it as its pairing secret),
     * and the success page follows.
     */
    @Test
    public void pairNearbyLockByPin() {
        Accounts.signIn();
        // The search page's ripples never stop: frames run only as the clock passes them.
        ShadowChoreographer.setPaused(true);
        // The nearby page is started with no lock placed yet, so any lock found comes later.
        Activity search = Accounts.start(KeyNearbyFragment::startNearbyPage);
        assertNotNull(Accounts.hosted(search, KeyNearbyFragment.class));
        // Only a lock found more than 3 s after the search began opens the found page.
        long began = System.currentTimeMillis();
        // 4.5 s passes the 3 s limit with margin; the 10 s bound only guards the wait.
        Phone.until(() -> System.currentTimeMillis() - began > 4500, 10000);
        String mac = "8C:DE:52:10:00:21";
        // The lock is placed only after the wait, so it is first seen more than 3 s into the
        // search.
        LockPeer lock = LockPeer.place(mac, "0#0001A100000021");
        // The PIN typed later must match this secret for the lock to accept the pairing.
        lock.getModel().setPairingSecret("135790");
        // peek leaves the started intent in place, so Phone.follow can still take it.
        Phone.until(() -> shadowOf(search).peekNextStartedActivity() != null, 20000);
        Activity found = Phone.follow(search);
        Phone.settle(300); // the paused frames run as the clock passes: the page is laid out
        assertNotNull(Accounts.hosted(found, KeyNearbyFoundFragment.class));
        assertTrue(Phone.texts(found).contains("0#0001A100000021"));
        Phone.click(found.findViewById(R.id.btn_pair_now));
        Activity pin = Phone.follow(found);
        assertNotNull(Accounts.hosted(pin, KeyNearbyPairFragment.class));
        // The sixth digit submits.
        ((EditText) pin.findViewById(R.id.et_pwd)).setText("135790");
        // No button is tapped: the PIN field submits on its sixth digit, so the test waits for the
        // key on the lock.
        Phone.until(() -> lock.getModel().getKeys().size() == 1, 40000);
        Phone.until(() -> shadowOf(pin).peekNextStartedActivity() != null, 20000);
        Activity success = Phone.follow(pin);
        assertNotNull(Accounts.hosted(success, KeyNearbyPairSuccessFragment.class));
        // The phone stores the key under the lock's MAC only after the pairing succeeded.
        assertNotNull(LockKeyDatabase.getInstance().findTerminusKeyByMac(mac));
        assertEquals("the key keeps the PIN as its secret", "135790", lock.getModel().getKeys().get(0).secret);
    }

    /**
     * The rules of the nearby pairing: a PIN that is not the lock's pairing secret is refused by
     * the lock and nothing is stored; a lock this phone already has a key for is marked paired in
     * the list and opens the key-exists page instead of the pair page.
     */
    @Test
    public void nearbyPairingRefusesWrongPinAndKnowsPairedLocks() {
        Accounts.signIn();
        ShadowChoreographer.setPaused(true);
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:23", "0#0001A100000023");
        lock.getModel().setPairingSecret("135790");
        Activity list = Accounts.start(KeyNearbyListFragment::startListPage);
        ListView rows = findList(list);
        // The wrong-PIN lock is the only peer, so the list must show exactly one row.
        Phone.until(() -> rows.getAdapter().getCount() == 1, 20000);
        Phone.shown(rows).performItemClick(shownChild(rows, 0), 0, 0);
        Activity pin = Phone.follow(list);
        ((EditText) pin.findViewById(R.id.et_pwd)).setText("000000");
        // Waits until the lock has received at least one request, so the wrong PIN reached the
        // lock itself.
        Phone.until(() -> !lock.getModel().getRequests().isEmpty(), 40000);
        // The lock answers FAIL to a request it cannot read with its pairing secret.
        Phone.until(() -> LockResult.getErrorMessage(pin, 100004).equals(Accounts.lastToast()), 20000);
        // Nothing is stored on either side: the lock has no key and the phone has no key for the
        // MAC.
        assertEquals(0, lock.getModel().getKeys().size());
        assertEquals(null, LockKeyDatabase.getInstance().findTerminusKeyByMac(lock.getMac()));

        LockPeer known = LockPeer.place("8C:DE:52:10:00:24", "0#0001A100000024");
        // The phone gets a key for this second lock, while the first lock stays unpaired, so the
        // list shows two rows.
        OpenDoorJobsTest.pair(known, "0#0001A100000024");
        Activity again = Accounts.start(KeyNearbyListFragment::startListPage);
        Phone.click(again.findViewById(R.id.right_title_bar)); // "Refresh", as shown
        ListView rows2 = findList(again);
        // Waits until some row shows the paired label for the known lock.
        Phone.until(() -> ShareSteps.rows(again).contains(again.getString(R.string.device_paired)), 20000);
        // Row order is not fixed, so the position comes from the first line of the rows' text: if
        // it names the known lock, at is 0, otherwise 1.
        int at = ShareSteps.rows(again).split("\n")[0].contains("0#0001A100000024") ? 0 : 1;
        Phone.shown(rows2).performItemClick(shownChild(rows2, at), at, 0);
        Activity exist = Phone.follow(again);
        // A lock with a key on this phone opens the key-exists page instead of the pair page.
        assertNotNull(Accounts.hosted(exist, KeyExistFragment.class));
        // A key paired meanwhile (the pair page's ConfirmResult) closes the key-exists page too.
        EventBusHelper.getInstance().post(new ConfirmResult());
        // Checked right after the post with no settle.
        assertTrue(exist.isFinishing());
    }

    /** A lock that has an admin already: the phone that ticks "admin" on the nearby pair page and types the PIN is its admin too. */
    @Test
    public void nearbyPairingAsAdminMakesTheKeyAnAdmin() {
        Accounts.signIn();
        ShadowChoreographer.setPaused(true);
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:27", "0#0001A100000027");
        // Pairing first leaves the lock with one admin key.
        OpenDoorJobsTest.pair(lock, "0#0001A100000027"); // an admin key, which this phone then forgets
        // The key is deleted from both of the phone's stores, so the nearby list treats the lock
        // as unpaired and opens the pair page.
        com.dorsario.lock.library.db.KeyDatabase.getInstance(Accounts.app()).deleteById(lock.getMac());
        // The lookup by MAC must find the key that pair stored, or this line throws.
        LockKeyDatabase.getInstance().deleteKeyById(LockKeyDatabase.getInstance().findTerminusKeyByMac(lock.getMac()).id);
        Activity list = Accounts.start(KeyNearbyListFragment::startListPage);
        ListView rows = findList(list);
        Phone.until(() -> rows.getAdapter().getCount() == 1, 20000);
        Phone.shown(rows).performItemClick(shownChild(rows, 0), 0, 0);
        Activity pin = Phone.follow(list);
        Phone.settle(300); // the paused frames run as the clock passes: the page is laid out
        // The admin box is ticked before the PIN, because the sixth character submits at once.
        Phone.click(pin.findViewById(R.id.cb_admin));
        ((EditText) pin.findViewById(R.id.et_pwd)).setText(LockModel.FACTORY_SECRET);
        // Two keys: the forgotten earlier admin key and the one just paired.
        Phone.until(() -> lock.getModel().getKeys().size() == 2, 40000);
        Phone.until(() -> shadowOf(pin).peekNextStartedActivity() != null, 20000); // the app is done: its success page
        // Both keys on the lock are admins, so the second admin did not replace the first.
        assertEquals("both keys are admins", 2, lock.getModel().getKeys().stream().filter(k -> k.admin).count());
    }

    /**
     * The key picked in the key list is copied onto the key-chain fob the search finds
     * ("add": the fob keeps what it had), as the lock's own paired key.
     */
    @Test
    public void copyKeyToKeyChain() {
        Accounts.signIn();
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:25", "0#0001A100000025");
        OpenDoorJobsTest.pair(lock, "0#0001A100000025");
        // The fob is placed after the lock is paired, so the phone's key list already holds the
        // lock's key.
        LockPeer fob = LockPeer.placeKeyChain("8C:DE:52:20:00:25", "KEY0001A10000025");
        Activity select = Accounts.start(TargetKeySelectFragment::launch);
        // Waits up to 10 s for the selection list to reach two rows.
        Phone.until(() -> ShareSteps.find(select.getWindow().getDecorView(), ExpandableListView.class).getCount() == 2, 10000);
        // Row 1 with headers skipped, found by shownRow.
        Phone.click(shownRow(select, 1));
        ShareSteps.tap(select, R.id.key_chain_btn_ok);
        Activity product = Phone.follow(select);
        assertNotNull(Accounts.hosted(product, KeyChainProductFragment.class));
        // The key-chain search screen that the product page starts.
        Activity search = ShareSteps.next(product);
        // Model 1 is "add", so the fob keeps its earlier keys.
        chooseFob(search, 1);
        // Robolectric does not pass results between activities on its own, so the search's result
        // code and data are handed to the product page by hand.
        shadowOf(product).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The start button turns enabled once the copy is done; up to 40 s.
        Phone.until(() -> product.findViewById(R.id.init_btn_start).isEnabled(), 40000);
        KeyChainModel.CopiedKey copy = fob.getKeyChain().getKeys().get(0);
        LockModel.PairedKey key = lock.getModel().getKeys().get(0);
        // The copy names its lock by the MAC without colons: "8C:DE:52:10:00:25" becomes
        // "8CDE52100025".
        assertEquals("8CDE52100025", copy.lock);
        assertEquals(key.uuid, copy.uuid);
        assertEquals(key.secret, copy.secret);
        // Slots are compared as numbers, so "03" and "3" count as equal.
        assertEquals(Integer.parseInt(key.slot), Integer.parseInt(copy.slot));
        // The add model never clears the fob.
        assertEquals(0, fob.getKeyChain().getClears());
        Phone.click(product.findViewById(R.id.init_btn_start));
        // The start button closes the product page.
        assertTrue(product.isFinishing());
    }

    /**
     * The rules of the key-chain copy: a fob takes at most eight keys, so selecting all of nine
     * is refused; the "reset" model clears the fob before the keys are copied.
     */
    @Test
    public void keyChainTakesEightKeysAndResetClearsIt() {
        Accounts.signIn();
        for (int i = 1; i <= 9; i++) {
            // For i = 1 the name is "0#0001A100000901" and, from %02d, the address
            // "8C:DE:52:10:09:01".
            PairLockResponse seeded = new PairLockResponse("0#0001A10000090" + i);
            seeded.setAddress(String.format("8C:DE:52:10:09:%02d", i));
            seeded.setChipId(String.format("C0FFEE8CDE521009%02d", i));
            seeded.setCategory("1");
            // The nine keys go into the phone's database directly; no lock peer exists for them.
            LockKeyDatabase.getInstance().insertRemoteKey(seeded);
        }
        Activity nine = Accounts.start(TargetKeySelectFragment::launch);
        // Waits only for more than one row, enough to tap select-all.
        Phone.until(() -> ShareSteps.find(nine.getWindow().getDecorView(), ExpandableListView.class).getCount() > 1, 10000);
        ShareSteps.tap(nine, R.id.key_chain_cb_select_all);
        // Nine keys are over the eight a fob takes, so select-all is refused with this toast.
        assertEquals(nine.getString(R.string.key_chain_hint_count_over), ShareSteps.toast());
        // The nine keys are removed before the reset half, which expects the list to hold one
        // lock.
        OpenDoorJobsTest.clearLocksAndKeysNow();

        LockPeer lock = LockPeer.place("8C:DE:52:10:00:26", "0#0001A100000026");
        OpenDoorJobsTest.pair(lock, "0#0001A100000026");
        LockPeer fob = LockPeer.placeKeyChain("8C:DE:52:20:00:26", "KEY0001A10000026");
        Activity select = Accounts.start(TargetKeySelectFragment::launch);
        Phone.until(() -> ShareSteps.find(select.getWindow().getDecorView(), ExpandableListView.class).getCount() == 2, 10000);
        ShareSteps.tap(select, R.id.key_chain_cb_select_all);
        ShareSteps.tap(select, R.id.key_chain_btn_ok);
        Activity product = Phone.follow(select);
        Activity search = ShareSteps.next(product);
        // The search ends after 10 s; "Search again", as shown, starts it anew.
        Phone.until(() -> search.getString(R.string.open_door_hint_retry).equals(((TextView) search.findViewById(R.id.search_tv_hint)).getText().toString()), 20000);
        // Tapping the loading icon starts the search again.
        Phone.click(search.findViewById(R.id.search_iv_loading));
        // Model 0 is "reset".
        chooseFob(search, 0);
        shadowOf(product).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Phone.until(() -> product.findViewById(R.id.init_btn_start).isEnabled(), 40000);
        // The reset model cleared the fob once before copying.
        assertEquals(1, fob.getKeyChain().getClears());
        // Only the one selected key was copied after the clear.
        assertEquals(1, fob.getKeyChain().getKeys().size());
        // The first request the fob received starts with "8".
        assertTrue(fob.getKeyChain().getRequests().get(0).startsWith("8"));
    }

    /** Taps the fob the key-chain search lists and picks a model (0 reset, 1 add). */
    private static void chooseFob(Activity search, int model) {
        // The search lists found fobs here; exactly one is expected.
        ListView found = (ListView) search.findViewById(R.id.search_list_view);
        Phone.until(() -> found.getAdapter().getCount() == 1, 20000);
        Phone.shown(found).performItemClick(shownChild(found, 0), 0, 0);
        Phone.settle(300);
        // The model choice is a dialog whose rows sit in android.R.id.list.
        ListView models = (ListView) Accounts.shownDialog().findViewById(android.R.id.list);
        // The row view may not carry the listener itself, so the first view in it that does is
        // clicked.
        Phone.click(clickable(shownChild(models, model)));
        Phone.settle(300);
        // Picking a model closes the search with its result, which the caller then delivers.
        assertTrue(search.isFinishing());
    }

    /**
     * Depth-first search returning the view itself if it has click listeners, else the first such
     * descendant in child order, else null.
     */
    private static android.view.View clickable(android.view.View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View c = clickable(((android.view.ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The row at this position of a list, once the list shows it. */
    static android.view.View shownChild(android.widget.AbsListView list, int position) {
        // getChildAt counts only laid-out children, so the position is offset by the first visible
        // one: position 5 with first visible 3 gives child 2; waits up to 5 s.
        Phone.until(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null, 5000);
        return Phone.shown(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** The n-th row (headers not counted) that the screen's list shows. */
    static android.view.View shownRow(Activity screen, int n) {
        android.widget.AbsListView list = ShareSteps.listOf(screen.getWindow().getDecorView());
        // List positions count header views, so n is shifted by them: one header and n = 1 give
        // position 2; ExpandableListView extends ListView, so its headers count too.
        int pos = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        return shownChild(list, pos);
    }

    static ListView findList(Activity screen) {
        // The first ListView in depth-first order under the decor view; an ExpandableListView also
        // matches.
        return (ListView) findFirst(screen.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Pre-order depth-first search; isInstance lets subclasses match, and null comes back when
     * nothing matches.
     */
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
