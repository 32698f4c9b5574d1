/*
 * Helpers that pair a simulated lock peer with this phone and drive the app's screens and dialogs
 * in Robolectric tests. A test starts with pairedLock or pairOnScreens, which store the lock's MAC
 * in the static lastMac so hangUp can later drop the link. After that, key(mac) reads the stored
 * key, and fromKeySheet, confirm, row and tapFooter move through screens. lastMac is the only
 * shared state, so these helpers assume tests run one after another. Most steps end with
 * Phone.settle so queued UI and lock work runs before the next check.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorsario.lock.Phone;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;
import com.dorsario.stubs.lock.LockPeer;

import org.robolectric.shadows.ShadowDialog;


/** Steps of the lock administration tests: a lock paired with this phone, its screens, dialogs, the lock's sensor. */
final class LockAdminSteps {

    private LockAdminSteps() {
    }

    /**
     * MAC of the last lock paired by pairedLock or pairOnScreens. It is null before any pairing
     * and after hangUp, so a second hangUp does nothing.
     */
    private static String lastMac;

    /** Drops a link a test left open (an enrolment keeps the link), so the next test's requests can run. */
    static void hangUp() {
        if (lastMac != null) {
            com.dorsario.lock.library.LockManager.getInstance(Accounts.app()).cancelConnection(lastMac);
            lastMac = null;
        }
    }

    /** A lock next to the phone, paired with it as KeyPairFragment does (this phone's key is its admin). */
    static LockPeer pairedLock(String mac) {
        // Defaults to category "1" and no feature or extra flags.
        return pairedLock(mac, "1", 0, 0);
    }

    /** The same, for a lock of this category and kind (LockModel.setKind: feature bits, extra flags). */
    static LockPeer pairedLock(String mac, String category, int featureFlag, long extraFlag) {
        // Stored locks and keys are cleared first, so key(mac) afterwards finds only this pairing.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        lastMac = mac;
        // The second argument comes from the MAC with colons removed and the first four hex digits
        // dropped. For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", then substring(4)
        // gives "CCDDEEFF", and the result is "0#0001A1CCDDEEFF".
        LockPeer lock = LockPeer.place(mac, "0#0001A1" + mac.replace(":", "").substring(4));
        // Category and kind are set on the model before pair runs, so the pairing sees them.
        lock.getModel().setCategory(category);
        lock.getModel().setKind(featureFlag, extraFlag);
        OpenDoorJobsTest.pair(lock, lock.getModel().getName());
        // Lets the pairing's follow-up work finish before the test goes on.
        Phone.settle(500);
        return lock;
    }

    /** This phone pairs again without asking for admin rights (as KeyNearbyPairFragment does): its key is a user's now. */
    static void pairAsUser(LockPeer lock) {
        // Holds the LockResult on success or the boxed error code on failure. A non-null value
        // means one of the callbacks has run.
        java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();
        com.dorsario.lock.library.LockManager.getInstance(Accounts.app()).pairLock(lock.getModel().getName(), lock.getMac(),
                "", "", "", com.dorsario.stubs.lock.LockModel.FACTORY_SECRET, "", false, new com.dorsario.lock.library.LockCallback() {
                    public void onResponse(com.dorsario.lock.library.LockResult r) {
                        got.set(r);
                    }

                    public void onError(int code) {
                        got.set(code);
                    }
                });
        // Waits up to 40 s for either callback.
        Phone.until(() -> got.get() != null, 40000);
        // The cast assumes success. If onError ran, got holds an Integer, the cast throws
        // ClassCastException, and the test fails.
        LockKeyDatabase.getInstance().insertRemoteKey((com.dorsario.lock.library.response.PairLockResponse) got.get());
    }

    /** My keys (KeyManageFragment.openKeyList) → the paired key's sheet → the option with this label; the screen it opens. */
    static Activity fromKeySheet(String mac, String option) {
        // An empty array means no options are checked before the tap.
        return fromKeySheet(mac, option, new String[0]);
    }

    /** The same, checking first that the sheet offers these options too. */
    static Activity fromKeySheet(String mac, String option, String... offered) {
        Activity keys = Accounts.start(KeyManageFragment::openKeyList);
        String name = key(mac).name;
        // The key list loads asynchronously, so the helper waits up to 15 s for the key's name
        // before tapping it.
        Phone.until(() -> Phone.texts(keys).contains(name), 15000);
        KeyJobsTest.tap(keys.getWindow().getDecorView(), name);
        // The tap opens the key's option sheet as a dialog, so its list is read from the latest
        // dialog.
        android.widget.AbsListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.lv_key_option);
        for (String o : offered) {
            // Each offered label must appear as an attached row within 5 s, or Phone.until fails
            // the test.
            Phone.until(() -> KeyJobsTest.attachedRow(Phone.shown(sheet), o) != null, 5000);
        }
        KeyJobsTest.option(option);
        // Returns the activity that the chosen option started from the key list.
        return Phone.follow(keys);
    }

    /**
     * This phone pairs with the lock on the app's screens (the nearby list, its pair page, the lock's PIN),
     * as a person does; the lock makes the key an admin only when it has none.
     */
    static void pairOnScreens(LockPeer lock, String pin) throws ReflectiveOperationException {
        PairLockJobsTest.freshScanners();
        // Recorded before any waiting, so hangUp can still drop the link if the pairing wait
        // fails.
        lastMac = lock.getMac();
        // Frame callbacks stay paused while the screens pair and are only resumed once the key is
        // stored.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity list = Accounts.start(com.dorsario.lock.key.KeyNearbyListFragment::startListPage);
        android.widget.ListView rows = PairLockJobsTest.findList(list);
        // Waits until exactly one lock is listed, the one the test placed.
        Phone.until(() -> rows.getAdapter().getCount() == 1, 20000);
        Phone.shown(rows).performItemClick(PairLockJobsTest.shownChild(rows, 0), 0, 0);
        Activity page = Phone.follow(list);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(pin);
        // No button is tapped here. The wait relies on the PIN text alone to lead to a stored key
        // for this MAC, within 40 s.
        Phone.until(() -> LockKeyDatabase.getInstance().findTerminusKeyByMac(lock.getMac()) != null, 40000);
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        Phone.settle(500);
    }

    /**
     * Returns the stored key for this MAC and fails the test when there is none, so callers never
     * get null.
     */
    static KeyBean key(String mac) {
        KeyBean key = LockKeyDatabase.getInstance().findTerminusKeyByMac(mac);
        assertNotNull("the paired key is kept", key);
        return key;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The dialog on top: types into its input field when text is given, then taps its OK button. */
    static void confirm(String input) {
        Dialog d = Accounts.shownDialog();
        assertNotNull("a dialog is shown", d);
        // A null input leaves the dialog's field untouched and only taps OK.
        if (input != null) {
            ((EditText) d.findViewById(R.id.edittext)).setText(input);
        }
        Phone.click(d.findViewById(R.id.btn_ok));
        Phone.settle(300);
    }

    /** The message of the dialog on top (the app's CustomDialog or an AlertDialog), or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        // Tries the app's own message id first, then the platform AlertDialog id. Returns null if
        // neither view exists.
        android.widget.TextView m = d.findViewById(R.id.message);
        if (m == null) {
            m = d.findViewById(android.R.id.message);
        }
        return m == null ? null : m.getText().toString();
    }

    /** A finger on the lock's sensor during an enrolment: the lock notifies the step it computed. */
    static void touchSensor(LockPeer lock) {
        // A null result from touchSensor fails the test.
        assertNotNull("the lock is enrolling a finger", lock.touchSensor());
        Phone.settle(300);
    }

    /** Phone.until, telling on a timeout what the screen shows and what the lock was sent. */
    static void until(java.util.function.BooleanSupplier done, LockPeer lock, Activity screen) {
        // Uses a fixed 20 s limit. On timeout it prints the screen's texts, the list rows joined
        // with " | " and the requests the lock received, then rethrows so the test still fails.
        try {
            Phone.until(done, 20000);
        } catch (AssertionError e) {
            System.out.println("[lockadmin] shown: " + Phone.texts(screen) + " rows: "
                    + ShareSteps.rows(screen).replace("\n", " | ") + " lock saw: " + lock.getModel().getRequests());
            throw e;
        }
    }

    /** Taps the footer of the screen's list (the "add" row the list screens put under their rows). */
    static void tapFooter(Activity screen) {
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        // The footer is the adapter's last position, since a ListView adapter counts footer views.
        // For example, three rows plus the footer give a count of 4, so position 3 is tapped.
        Phone.click(shownRow(list, list.getAdapter().getCount() - 1));
        Phone.settle(300);
    }

    /** The n-th row of the screen's list after its header rows, as the list shows it. */
    static View row(Activity screen, int n) {
        android.widget.ListView list = (android.widget.ListView) ShareSteps.listOf(screen.getWindow().getDecorView());
        // Header rows are skipped by offsetting n. For example, with one header, n = 0 maps to
        // position 1.
        return shownRow(list, n + list.getHeaderViewsCount());
    }

    private static View shownRow(android.widget.ListView list, int position) {
        // setSelection scrolls the position into view. ListView keeps child views only for visible
        // rows, so the child index is the position minus the first visible position. For example,
        // position 12 with first visible 10 gives child 2.
        list.setSelection(position);
        Phone.settle(100);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is shown", row);
        return row;
    }
}
