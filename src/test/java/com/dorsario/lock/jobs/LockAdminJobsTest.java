/*
 * Administers paired locks from the phone's screens and checks each result on both sides. The app
 * side is its key databases, toasts and dialog messages. The lock side is its model: keys, admin
 * password, password users, fingerprints, cards and open log. LockAdminSteps, Accounts, Phone,
 * KeyJobsTest and ShareSteps carry the taps, waits and result hand-offs. Each test uses its own
 * MAC and starts signed in with the shared server. After each test the connection is hung up, all
 * locks and keys are cleared and the account signs out, so no paired lock carries over to the next
 * test.
 */
package com.dorsario.lock.jobs;

import static com.dorsario.lock.jobs.LockAdminSteps.confirm;
import static com.dorsario.lock.jobs.LockAdminSteps.dialogMessage;
import static com.dorsario.lock.jobs.LockAdminSteps.key;
import static com.dorsario.lock.jobs.LockAdminSteps.pairedLock;
import static com.dorsario.lock.jobs.Accounts.start;
import static com.dorsario.lock.jobs.LockAdminSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.KeyDeviceManageFragment;
import com.dorsario.lock.key.KeyUpdateOpenPasswordFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.PasswordEditText;
import com.dorsario.stubs.lock.LockModel;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Administering a paired lock from the phone, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockAdminJobsTest {

    @BeforeClass
    public static void startBackend() {
        // A single server instance is started for all tests in the class.
        TestServer.get();
    }

    @Before
    public void signIn() {
        Accounts.signIn();
    }

    @After
    public void cleanUp() {
        // The steps run in a fixed order: hang up, then clear locks and keys from the app stores,
        // then sign out.
        LockAdminSteps.hangUp();
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    static String text(int id) {
        // Resolves strings through the app's context, so that assertions compare against exactly
        // the text the app shows.
        return Accounts.app().getString(id);
    }

    /** The hub (KeyManageFragment option 10) → lock info, settings: rename, factory reset. */
    @Test
    public void administerTheLockFromItsHub() {
        String mac = "8C:DE:52:20:00:32";
        // pairedLock both sets up the lock model and pairs this phone's key with it. key(mac) then
        // reads that key back.
        LockPeer lock = pairedLock(mac, "1", 0, 0x04); // a lock in standard mode
        KeyBean key = key(mac);
        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));

        Phone.click(hub.findViewById(R.id.view_device_info));
        Activity info = Phone.follow(hub);
        Phone.until(() -> Phone.texts(info).contains(lock.getModel().getName()), 20000);
        // The info screen shows the MAC with its colons removed: "8CDE52200032".
        assertTrue(Phone.texts(info).contains(mac.replace(":", "")));
        assertTrue("the lock info tells its mode", KeyDatabase.getInstance(hub).findById(mac).isStandardMode());

        Phone.click(hub.findViewById(R.id.view_setting));
        Activity settings = Phone.follow(hub);
        Phone.click(settings.findViewById(R.id.view_modify_name));
        // forResult returns the screen that settings started for a result. askedCode is read right
        // after it, before any other start can replace it, and returnTo later hands the rename
        // result back under that request code.
        Activity rename = KeyJobsTest.forResult(settings);
        int req = KeyJobsTest.askedCode;
        type(rename, R.id.et_name, "Front gate");
        KeyJobsTest.tap(rename.getWindow().getDecorView(), "\u5b8c\u6210");
        KeyJobsTest.returnTo(settings, req, rename);
        assertEquals("Front gate", LockKeyDatabase.getInstance().findTerminusKeyByMac(mac).name);

        Phone.click(settings.findViewById(R.id.view_rfs));
        // The first confirm accepts the prompt without typing. The second enters the lock's admin
        // password into the dialog that follows.
        confirm(null);
        confirm(LockModel.FACTORY_SECRET);
        // The lock drops its keys first, and the app removes its key afterwards, so the two sides
        // are waited on separately.
        Phone.until(() -> lock.getModel().getKeys().isEmpty(), 20000);
        Phone.until(() -> LockKeyDatabase.getInstance().findTerminusKeyByMac(mac) == null, 10000);
        assertEquals(text(R.string.key_hint_reset_success), Accounts.lastToast());
        assertNull(KeyDatabase.getInstance(hub).findById(mac));
    }

    /** What the lock refuses at the hub: a reset with a wrong password, unbinding its last admin (done once another admin is added). */
    @Test
    public void theLockRefusesAWrongResetPasswordAndToLoseItsLastAdmin() {
        String mac = "8C:DE:52:20:01:32";
        LockPeer lock = pairedLock(mac);
        KeyBean key = key(mac);
        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));
        Phone.click(hub.findViewById(R.id.view_setting));
        Activity settings = Phone.follow(hub);
        Phone.click(settings.findViewById(R.id.view_rfs));
        confirm(null);
        // Five digits are rejected by the app itself: the toast is asserted at once, without
        // waiting for the lock.
        confirm("12345");
        assertEquals(text(R.string.key_error_password_error), Accounts.lastToast());
        Phone.click(settings.findViewById(R.id.view_rfs));
        confirm(null);
        // Six digits that do not match reach the lock. The app reports its refusal as a
        // data-format error, and the lock keeps its single key.
        confirm("123456");
        Phone.until(() -> text(R.string.device_returns_data_format_error).equals(Accounts.lastToast()), 20000);
        assertEquals(1, lock.getModel().getKeys().size());

        Phone.click(hub.findViewById(R.id.tv_unbind));
        confirm(null);
        // The last admin cannot unbind. The message comes in a dialog, the key stays on both
        // sides, and the final confirm dismisses that dialog.
        Phone.until(() -> text(R.string.you_r_only_admin).equals(dialogMessage()), 20000);
        assertEquals(1, lock.getModel().getKeys().size());
        assertNotNull(LockKeyDatabase.getInstance().findTerminusKeyByMac(mac));
        confirm(null);

        // a second admin (a password user) lets this key go
        Phone.click(hub.findViewById(R.id.view_user_info));
        Activity users = Phone.follow(hub);
        // Row "001" is this phone's own key. The list fills only after the lock has answered, so
        // the wait gets the lock and the screen.
        LockAdminSteps.until(() -> ShareSteps.rows(users).contains("001"), lock, users);
        KeyJobsTest.tap(users.getWindow().getDecorView(), text(R.string.key_add_user));
        Activity add = KeyJobsTest.forResult(users);
        type(add, R.id.et_pwd, "778899");
        ((com.dorsario.component.views.SwitchButton) add.findViewById(R.id.view_is_admin)).setChecked(true);
        Phone.click(add.findViewById(R.id.btn_add_user));
        // The lock must record exactly one password user, flagged as admin, before the unbind is
        // tried again.
        Phone.until(() -> lock.getModel().getPasswordUsers().size() == 1, 20000);
        assertTrue(lock.getModel().getPasswordUsers().get(0).admin);
        Phone.click(hub.findViewById(R.id.tv_unbind));
        confirm(null);
        // With a second admin in place, unbinding this key now succeeds on the lock and in the app
        // store.
        Phone.until(() -> lock.getModel().getKeys().isEmpty(), 20000);
        Phone.until(() -> LockKeyDatabase.getInstance().findTerminusKeyByMac(mac) == null, 10000);
    }

    /**
     * A lock in standard mode, paired on the app's screens only: its pairing answer tells the mode, so the admin
     * key's sheet offers Reset key and Administrator (the hub). A second phone's user key is offered Apply as
     * administrator (KeyDeviceApplyManageFragment): the lock grants it with its admin password, which
     * the admin has changed from the key's secret, and refuses other digits.
     */
    @Test
    public void aStandardModeLockTellsItsModeAtPairingAndGrantsAdminRightsWithItsAdminPassword() throws Exception {
        String mac = "8C:DE:52:20:00:23";
        OpenDoorJobsTest.clearLocksAndKeysNow();
        // The lock model is placed directly, not through pairedLock, so pairing goes through the
        // app's own screens.
        LockPeer lock = LockPeer.place(mac, "0#0001A152200023");
        lock.getModel().setKind(0, 0x04);
        LockAdminSteps.pairOnScreens(lock, LockModel.FACTORY_SECRET);
        // The labels passed are entries expected on the key's sheet. The first is tapped, and the
        // returned activity is the screen it opens: here, the hub.
        Activity hub = LockAdminSteps.fromKeySheet(mac, text(R.string.key_admin), text(R.string.reset_key));
        assertNotNull(Accounts.hosted(hub, KeyDeviceManageFragment.class));
        // The admin password that LockManager keeps for this MAC is the secret used at pairing.
        assertEquals(LockModel.FACTORY_SECRET, com.dorsario.lock.library.LockManager.getInstance(hub).getAdminPassword(mac));
        // Reset key with a wrong admin password: the lock refuses it in its common answer, the app says so
        LockAdminSteps.fromKeySheet(mac, text(R.string.reset_key));
        confirm(null);
        // A six-digit admin password that the lock rejects. Its refusal comes back as the
        // admin_pwd_wrong dialog, and the key count stays 1.
        confirm("246802");
        Phone.until(() -> text(R.string.admin_pwd_wrong).equals(LockAdminSteps.dialogMessage()), 30000);
        assertEquals(1, lock.getModel().getKeys().size());

        // a second phone: no key of this lock yet; it pairs as a user, then the admin changes the admin password
        KeyDatabase.getInstance(hub).deleteById(mac);
        LockKeyDatabase.getInstance().deleteKeyById(key(mac).id);
        LockAdminSteps.pairOnScreens(lock, LockModel.FACTORY_SECRET);
        assertFalse(KeyDatabase.getInstance(hub).findById(mac).isAdmin());
        // From here the lock's admin password is "135790". The key's original secret no longer
        // grants admin rights.
        lock.getModel().setPairingSecret("135790");
        // The server state gets a device entry keyed by the MAC without colons, holding that same
        // value under "Mac".
        TestServer.get().state.openApiDevices.put(mac.replace(":", ""), new java.util.HashMap<>(java.util.Map.of("Mac", mac.replace(":", ""))));
        Activity apply = LockAdminSteps.fromKeySheet(mac, text(R.string.apply_admin), text(R.string.delete_key));
        type(apply, R.id.et_pwd, "123");
        Phone.click(apply.findViewById(R.id.btn_next));
        // Three digits are rejected by the form at once, with no round trip to the lock.
        assertEquals(text(R.string.wrong_pwd), Accounts.lastToast());
        type(apply, R.id.et_pwd, "246802");
        Phone.click(apply.findViewById(R.id.btn_next));
        // The lock refuses "246802", and the lock still counts only one admin key.
        Phone.until(() -> text(R.string.key_error_password_error).equals(Accounts.lastToast()), 30000);
        assertEquals(1, lock.getModel().getKeys().stream().filter(k -> k.admin).count());
        type(apply, R.id.et_pwd, "135790");
        Phone.click(apply.findViewById(R.id.btn_next));
        // The correct admin password closes the apply screen. The local key becomes admin, and the
        // lock now counts two admin keys.
        Phone.until(apply::isFinishing, 30000);
        assertEquals("\u7533\u8bf7\u6210\u529f", Accounts.lastToast());
        assertTrue(KeyDatabase.getInstance(hub).findById(mac).isAdmin());
        assertEquals(2, lock.getModel().getKeys().stream().filter(k -> k.admin).count());
    }

    /**
     * A lock that lets its keys be shared (remote share), paired on the app's screens only: My keys shows
     * Share on its key; once the door has opened, the visitor's one-time password opens its screen
     * with the code the app computes for the lock.
     */
    @Test
    public void aRemoteShareLockTellsItAtPairingAndItsKeyGivesAVisitorAPassword() throws Exception {
        String mac = "8C:DE:52:20:00:27";
        OpenDoorJobsTest.clearLocksAndKeysNow();
        LockPeer lock = LockPeer.place(mac, "0#0001A152200027");
        lock.getModel().setCategory("0");
        // Unlike the standard-mode lock above, kind 0x20 with category "0" is what this test
        // pairs. The app then records the key as share-enabled.
        lock.getModel().setKind(0, 0x20);
        LockAdminSteps.pairOnScreens(lock, LockModel.FACTORY_SECRET);
        assertTrue(KeyDatabase.getInstance(Accounts.app()).findById(mac).isShareEnabled());
        com.dorsario.lock.home.MainActivity main = Accounts.startMain(0);
        OpenDoorJobsTest.openByBroadcast(main, OpenDoorJobsTest.localKey(mac));
        // The key list is opened only after the lock has counted one opening, as the test's
        // description requires.
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);

        Activity keys = Accounts.start(com.dorsario.lock.key.KeyManageFragment::openKeyList);
        Phone.until(() -> Phone.texts(keys).contains(key(mac).name), 15000);
        Phone.until(() -> Phone.texts(keys).contains(text(R.string.key_share)), 15000);
        KeyJobsTest.tap(keys.getWindow().getDecorView(), text(R.string.key_share));
        // The visitor entry is found by its label in the share dialog's grid.
        KeyJobsTest.tapRow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view), "\u8bbf\u5ba2\u5206\u4eab");
        Activity visitor = Phone.follow(keys);
        ShareSteps.tap(visitor, R.id.rl_pass);
        ShareSteps.tap(visitor, R.id.share_btn_submit);
        Activity password = Phone.follow(visitor);
        assertNotNull(Accounts.hosted(password, com.dorsario.lock.key.KeySharePasswordSuccessFragment.class));
        // At least six single-digit texts must be on screen, one per digit of the visitor
        // password.
        assertTrue(Phone.texts(password).stream().filter(t -> t.matches("\\d")).count() >= 6);
    }

    /** The lock's admin (pairing) password from the hub, then this key's open password. */
    @Test
    public void changeThePairingAndOpenPasswords() {
        String mac = "8C:DE:52:20:00:33";
        LockPeer lock = pairedLock(mac);
        KeyBean key = key(mac);
        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));
        Phone.click(hub.findViewById(R.id.tv_modify_pwd));
        Activity pair = Phone.follow(hub);
        Phone.settle(300);
        type(pair, R.id.et_pwd, LockModel.FACTORY_SECRET);
        type(pair, R.id.et_new_pwd, "246810");
        type(pair, R.id.et_re_pwd, "246810");
        Phone.click(pair.findViewById(R.id.btn_modify_user));
        // The lock's admin password changes to the new digits first. The screen then finishes,
        // with the success toast.
        Phone.until(() -> "246810".equals(lock.getModel().getAdminPassword()), 20000);
        Phone.until(pair::isFinishing, 10000);
        assertEquals(text(R.string.key_update_pwd_hint_success), Accounts.lastToast());
        // The app's stored secret for the lock follows the new admin password.
        assertEquals("246810", KeyDatabase.getInstance(hub).findById(mac).getSecret());

        Activity open = start(c -> KeyUpdateOpenPasswordFragment.start(c, key)); // as KeyControlFragment does
        ((PasswordEditText) open.findViewById(R.id.key_update_password_pe_old_pwd)).getText().append(LockModel.FACTORY_SECRET);
        ((PasswordEditText) open.findViewById(R.id.key_update_password_pe_new_pwd)).getText().append("135791");
        ((PasswordEditText) open.findViewById(R.id.key_update_password_pe_re_pwd)).getText().append("135791");
        Phone.click(open.findViewById(R.id.key_update_password_btn_confirm));
        Phone.until(open::isFinishing, 20000);
        // The keypad now opens with the new open password and refuses the factory one, so the old
        // password was replaced on the lock.
        assertTrue(lock.getModel().typeOnKeypad("135791"));
        assertFalse(lock.getModel().typeOnKeypad(LockModel.FACTORY_SECRET));
    }

    /** The password form's checks, and a wrong old password the lock refuses. */
    @Test
    public void aWrongOldPasswordLeavesTheLockAsItWas() {
        String mac = "8C:DE:52:20:01:33";
        LockPeer lock = pairedLock(mac);
        KeyBean key = key(mac);
        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));
        Phone.click(hub.findViewById(R.id.tv_modify_pwd));
        Activity pair = Phone.follow(hub);
        Phone.settle(300);
        type(pair, R.id.et_pwd, "00000");
        Phone.click(pair.findViewById(R.id.btn_modify_user));
        // The length check fires before any contact with the lock, so the toast is asserted at
        // once.
        assertEquals(text(R.string.key_update_error_hint_old_pwd_length), Accounts.lastToast());
        type(pair, R.id.et_pwd, "999999");
        type(pair, R.id.et_new_pwd, "246810");
        type(pair, R.id.et_re_pwd, "246811");
        Phone.click(pair.findViewById(R.id.btn_modify_user));
        // A re-entry that differs from the new password is caught by the form.
        assertEquals(text(R.string.pair_error_hint_re_password), Accounts.lastToast());
        type(pair, R.id.et_re_pwd, "246810");
        Phone.click(pair.findViewById(R.id.btn_modify_user));
        // With a wrong old password, the lock answers with an error. Its admin password is
        // unchanged and the screen stays open for another try.
        Phone.until(() -> text(R.string.device_returns_data_format_error).equals(Accounts.lastToast()), 20000);
        assertEquals(LockModel.FACTORY_SECRET, lock.getModel().getAdminPassword());
        assertFalse(pair.isFinishing());
    }

    /** The hub's users (KeyUserListFragment): add a password user, change its password, delete it. */
    @Test
    public void manageThePasswordUsersOfTheLock() {
        String mac = "8C:DE:52:20:00:34";
        LockPeer lock = pairedLock(mac);
        KeyBean key = key(mac);
        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));
        Phone.click(hub.findViewById(R.id.view_user_info));
        Activity users = Phone.follow(hub);
        LockAdminSteps.until(() -> ShareSteps.rows(users).contains("001"), lock, users);

        KeyJobsTest.tap(users.getWindow().getDecorView(), text(R.string.key_add_user));
        Activity add = KeyJobsTest.forResult(users);
        int req = KeyJobsTest.askedCode;
        type(add, R.id.et_pwd, "112233");
        Phone.click(add.findViewById(R.id.btn_add_user));
        Phone.until(add::isFinishing, 20000);
        KeyJobsTest.returnTo(users, req, add);
        Phone.until(() -> ShareSteps.rows(users).contains("112233"), 20000);
        // The added user is the lock's first password user, holding exactly the typed digits.
        assertEquals("112233", lock.getModel().getPasswordUsers().get(0).password);

        // Row 1 is the password user just added, and row 0 is this phone's own key.
        Phone.click(LockAdminSteps.row(users, 1).findViewById(R.id.btn_modify));
        Activity modify = KeyJobsTest.forResult(users);
        req = KeyJobsTest.askedCode;
        type(modify, R.id.et_new_pwd, "445566");
        type(modify, R.id.et_re_pwd, "445566");
        Phone.click(modify.findViewById(R.id.btn_modify_user));
        Phone.until(modify::isFinishing, 20000);
        KeyJobsTest.returnTo(users, req, modify);
        Phone.until(() -> ShareSteps.rows(users).contains("445566"), 20000);
        // Changing the password takes effect on the lock's keypad, not just in the list.
        assertTrue(lock.getModel().typeOnKeypad("445566"));

        Phone.click(LockAdminSteps.row(users, 1).findViewById(R.id.btn_remove));
        Phone.until(() -> lock.getModel().getPasswordUsers().isEmpty(), 20000);
        Phone.until(() -> !ShareSteps.rows(users).contains("445566"), 20000);

        // this phone's own key is not deleted from its own list
        Phone.click(LockAdminSteps.row(users, 0).findViewById(R.id.btn_remove));
        assertEquals("\u4e0d\u80fd\u5220\u9664\u5f53\u524d\u7528\u6237", Accounts.lastToast());
        assertEquals(1, lock.getModel().getKeys().size());
    }

    /** Verifies the admin password on IdentityVerifyFragment (KeyManageFragment options 8 and 7). */
    static Activity verified(LockPeer lock, int type, String password) {
        String mac = lock.getMac();
        // screens the earlier steps left started (a fingerprint's name screen) are not followed here
        org.robolectric.Shadows.shadowOf(Accounts.application()).clearNextStartedActivities();
        // Type 1 leads to the fingerprint list. The wrong-password test tries types 1 and 2.
        return verify(start(c -> com.dorsario.lock.key.fingerprint.IdentityVerifyFragment.start(c, mac, type)), lock, password);
    }

    /** Types the admin password on the verification screen; returns that screen once it answered. */
    static Activity verify(Activity verify, LockPeer lock, String password) {
        android.view.View form = Accounts.hosted(verify, com.dorsario.lock.key.fingerprint.IdentityVerifyFragment.class).getView();
        android.widget.TextView error = form.findViewById(R.id.pwd_error);
        // The error text is captured before typing, so a change to it shows that the lock's
        // refusal arrived.
        String before = error.getText().toString();
        KeyJobsTest.type(form.findViewById(R.id.gpv_passwordType), password);
        // The screen is returned either way. Callers tell success from refusal with Phone.follow,
        // which gives null when no screen was started.
        LockAdminSteps.until(() -> org.robolectric.Shadows.shadowOf(verify).peekNextStartedActivity() != null
                || !before.equals(error.getText().toString()), lock, verify);
        return verify;
    }

    /** Fingerprints from the key's sheet: verify, enrol one at the sensor, delete it; enrol two more, delete both (the second from its own page, and it leaves the list), clear them all. */
    @Test
    public void enrolDeleteAndClearFingerprints() {
        String mac = "8C:DE:52:20:00:35";
        LockPeer lock = pairedLock(mac, "0", 0x10, 0); // a lock with a fingerprint sensor
        Activity sheet = LockAdminSteps.fromKeySheet(mac, text(R.string.key_menu_finger_print));
        // Verifying from the sheet leads to the fingerprint list.
        Activity list = Phone.follow(verify(sheet, lock, LockModel.FACTORY_SECRET));
        assertNotNull(Accounts.hosted(list, com.dorsario.lock.key.fingerprint.KeyFingerPrintListFragment.class));
        enrol(lock, list, 0);

        Activity again = Phone.follow(verified(lock, 1, LockModel.FACTORY_SECRET));
        // Rows are labelled with the title plus a running number, so the first fingerprint shows
        // as title + "1".
        String first = text(R.string.finger_print_title) + "1";
        LockAdminSteps.until(() -> ShareSteps.rows(again).contains(first), lock, again);
        Phone.click(LockAdminSteps.row(again, 0).findViewById(R.id.btn_remove));
        confirm(null);
        Phone.until(() -> lock.getModel().getFingerprints().isEmpty(), 20000);
        Phone.until(() -> !ShareSteps.rows(again).contains(first), 10000); // the screen has the lock's answer too
        // Deleting the only fingerprint frees slot 0, so the next enrolment fills slot 0 again.
        enrol(lock, again, 0);

        Activity third = Phone.follow(verified(lock, 1, LockModel.FACTORY_SECRET));
        LockAdminSteps.until(() -> ShareSteps.rows(third).contains(first), lock, third);
        // a second finger, named; the first goes by its row's button, the second from its own page, and leaves the list
        Phone.click(enrol(lock, third, 0, 1).findViewById(R.id.right_title_bar));
        String second = text(R.string.finger_print_title) + "2";
        LockAdminSteps.until(() -> ShareSteps.rows(third).contains(second), lock, third);
        Phone.click(LockAdminSteps.row(third, 0).findViewById(R.id.btn_remove));
        confirm(null);
        // Deleting row 0 leaves the lock holding only slot 1.
        Phone.until(() -> lock.getModel().getFingerprints().equals(java.util.List.of(1)), 20000);
        KeyJobsTest.tapRow(ShareSteps.listOf(third.getWindow().getDecorView()), second);
        Activity edit = Phone.follow(third);
        Phone.click(edit.findViewById(R.id.fingerprint_btn_delete));
        confirm(null);
        Phone.until(() -> lock.getModel().getFingerprints().isEmpty(), 20000);
        LockAdminSteps.until(() -> !ShareSteps.rows(third).contains(second), lock, third);
        // The list is empty again, so this enrolment reuses slot 0 before the whole list is
        // cleared.
        Phone.click(enrol(lock, third, 0).findViewById(R.id.right_title_bar));
        KeyJobsTest.tap(third.getWindow().getDecorView(), text(R.string.finger_print_clear));
        Phone.click(Accounts.shownDialog().findViewById(R.id.btn_ok));
        Phone.until(() -> lock.getModel().getFingerprints().isEmpty(), 20000);
    }

    /** Adds a fingerprint from the list's footer: the lock asks for the finger three times (KeyFingerPrintAdd), then holds these slots; returns the name screen. */
    static Activity enrol(LockPeer lock, Activity list, Integer... slots) {
        // Stale started activities are dropped, so the wait below sees only the enrolment screen.
        org.robolectric.Shadows.shadowOf(Accounts.application()).clearNextStartedActivities();
        LockAdminSteps.tapFooter(list);
        Phone.until(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null, 20000);
        Activity add = Phone.follow(list);
        Phone.settle(500);
        // a finger on the sensor, each time the screen asks for it again
        int[] next = {R.string.step_add_2, R.string.step_add_3, R.string.step_add_finish};
        // Each press is followed by the next prompt: press 1 waits for step_add_2, press 2 for
        // step_add_3, press 3 for step_add_finish.
        for (int press = 1; press <= 3; press++) {
            LockAdminSteps.touchSensor(lock);
            String asked = text(next[press - 1]);
            Phone.until(() -> Phone.texts(add).contains(asked), 10000);
        }
        // The varargs slots become a list that must equal the lock's fingerprint slots in order.
        // For example, enrol(lock, third, 0, 1) expects [0, 1].
        assertEquals(java.util.Arrays.asList(slots), lock.getModel().getFingerprints());
        Phone.settle(2500); // the screen saves the fingerprint and goes on to its name
        Phone.until(() -> org.robolectric.Shadows.shadowOf(add).peekNextStartedActivity() != null, 10000);
        Activity name = Phone.follow(add);
        assertNotNull(Accounts.hosted(name, com.dorsario.lock.key.fingerprint.KeyFingerPrintEdit.class));
        return name;
    }

    /** NFC cards from the key's sheet: verify, pair the card held to the reader, delete it. */
    @Test
    public void pairAndDeleteAnNfcCard() {
        String mac = "8C:DE:52:20:00:36";
        LockPeer lock = pairedLock(mac, "0", 0x04, 0); // a lock with a card reader
        Activity sheet = LockAdminSteps.fromKeySheet(mac, text(R.string.key_menu_card_manager));
        Activity list = Phone.follow(verify(sheet, lock, LockModel.FACTORY_SECRET));
        Phone.settle(1000);
        // The card is held to the reader before the add screen opens, so that screen can pair it.
        lock.getModel().holdCard("04A1B2C3D4E5F601", "Blue tag 1");
        LockAdminSteps.tapFooter(list);
        Activity add = Phone.follow(list);
        Phone.until(() -> lock.getModel().getCards().size() == 1, 20000);
        // the screen has the lock's answer (it shows nothing of it) before it is done
        Phone.until(() -> (Boolean) Accounts.field(Accounts.hosted(add, com.dorsario.lock.key.cardManager.KeyCardAdd.class), "isSuccess"), 20000);
        KeyJobsTest.tap(add.getWindow().getDecorView(), text(R.string.btn_complete));
        Phone.until(() -> ShareSteps.rows(list).contains("Blue tag 1"), 20000);

        Phone.click(LockAdminSteps.row(list, 0).findViewById(R.id.btn_remove));
        Phone.settle(300);
        // A confirmation dialog may or may not appear after the remove tap. Both cases lead to the
        // same wait on the lock.
        if (Accounts.shownDialog() != null) {
            Phone.click(Accounts.shownDialog().findViewById(R.id.btn_ok));
        }
        Phone.until(() -> lock.getModel().getCards().isEmpty(), 20000);
    }

    /** A wrong admin password on the verification screen opens neither list. */
    @Test
    public void aWrongAdminPasswordOpensNoFingerprintOrCardList() {
        String mac = "8C:DE:52:20:01:35";
        LockPeer lock = pairedLock(mac);
        for (int type : new int[]{1, 2}) {
            Activity verify = verified(lock, type, "654321");
            // A refused password starts no screen, so follow returns null. The screen's error line
            // shows the lock's data-format error.
            assertNull(Phone.follow(verify));
            assertEquals(text(R.string.device_returns_data_format_error), ((android.widget.TextView) Accounts.hosted(verify,
                    com.dorsario.lock.key.fingerprint.IdentityVerifyFragment.class).getView().findViewById(R.id.pwd_error)).getText().toString());
        }
        assertEquals(1, lock.getModel().getKeys().size());
    }

    /** The open log read from the lock: KeyUsedRecordFragment (text log) and the hub's records (frames). */
    @Test
    public void readTheOpenLogFromTheLock() {
        String mac = "8C:DE:52:20:00:37";
        LockPeer lock = pairedLock(mac);
        KeyBean key = key(mac);
        // Two accepted keypad entries and one refused entry go into the lock's open log before it
        // is read.
        assertTrue(lock.getModel().typeOnKeypad(LockModel.FACTORY_SECRET));
        assertTrue(lock.getModel().typeOnKeypad(LockModel.FACTORY_SECRET));
        assertFalse(lock.getModel().typeOnKeypad("999999"));

        Activity used = start(c -> com.dorsario.lock.key.KeyUsedRecordFragment.launch(c, mac)); // as KeyControlFragment does
        // split gives three parts when the token occurs twice with text after the last one,
        // because trailing empty parts are dropped. This matches the two accepted entries.
        LockAdminSteps.until(() -> ShareSteps.rows(used).split("10000000000").length == 3, lock, used);

        Activity hub = start(c -> KeyDeviceManageFragment.start(c, key));
        Phone.click(hub.findViewById(R.id.view_record_info));
        Activity records = Phone.follow(hub);
        String password = text(R.string.user_type_password);
        // The hub's records are counted the same way, by their password-type label, which must
        // occur twice.
        LockAdminSteps.until(() -> ShareSteps.rows(records).split(password).length == 3, lock, records);
    }
}
