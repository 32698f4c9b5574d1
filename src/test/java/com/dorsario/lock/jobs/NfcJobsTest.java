/*
 * Tests opening a door by NFC under Robolectric: the phone emulates a card through
 * CardEmulateService, and NfcReader plays the door's reader. Before each test, locks and keys are
 * cleared, Bluetooth is enabled for LockPeer pairing, and the application's onCreate is run again
 * as the ":nfc" process to hook up the card side. After each test, keys are cleared again and the
 * account is signed out. A test pairs a LockPeer through OpenDoorJobsTest, then either taps
 * through the reader or feeds raw APDUs to the service. It checks three things: the reader's
 * outcome, the open-result notification read by notified(), and the open logs the backend receives
 * once runStartedReports has sent them. tapAfterSync reloads the phone's key list from the backend
 * before each tap, so grant changes made on the backend reach the card.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Process;

import com.dorsario.lock.Phone;
import com.dorsario.lock.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.nfclibrary.CardEmulateService;
import com.dorsario.lock.nfclibrary.utils.HexUtils;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.lock.LockPeer;
import com.dorsario.stubs.nfc.NfcReader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Opening a door by holding the phone to its NFC reader: the phone emulates the card. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NfcJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Called only to start the shared backend once for the class.
        TestServer.get();
    }

    @Before
    public void phoneWithNfcProcess() {
        // Cleared before each test as well, so no key from another test class is on the phone when
        // the card looks one up.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        LockPeer.enableBluetooth();
        startNfcProcess();
    }

    @After
    public void cleanUp() {
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /**
     * The card service runs in the app's ":nfc" process (manifest); Android starts that process
     * when a reader selects the service, and the application's onCreate hooks the key provider and
     * the open listener there. Robolectric has one process, so its onCreate runs once more under
     * that process name.
     */
    static void startNfcProcess() {
        // The current process list is copied first, so it can be put back after onCreate.
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> main = new ArrayList<>(
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses());
        // Only the ":nfc" process is reported, under this pid, so process-name checks inside
        // onCreate take the NFC path.
        am.setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":nfc", Process.myPid(), null)));
        // The finally block restores the process list and callbacks even if onCreate throws.
        try {
            app.onCreate();
        } finally {
            am.setProcesses(main);
            // The one application object already registered itself in its main-process onCreate.
            app.unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) app);
        }
    }

    /** A key paired on the phone; the phone is held to the door's reader, the door opens and the open is logged. */
    @Test
    public void tapOpensTheDoor() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:00:14";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000014");
        // Category 0: the card sends its key in the Unit8 form (the other tests' keys use the AES form).
        lock.getModel().setCategory("0");
        OpenDoorJobsTest.pair(lock, "0#0001A100000014");
        OpenDoorJobsTest.runStartedReports(); // the pairing's own log
        // The number of logs so far, so nfcLogAfter only looks at logs this tap produced.
        int logs = TestServer.get().state.openLogs.size();

        NfcReader reader = new NfcReader(lock.getModel());
        // tap returns true only when the door opened; the transcript goes into the failure
        // message.
        boolean opened = reader.tap(Accounts.app());
        assertTrue("the door opens: " + reader.getTranscript(), opened);
        // notified() also cancels the notification, so later checks start from none.
        assertEquals(Accounts.app().getString(R.string.open_suss_welcome_back), notified());
        // Exactly one pending report, the open, is sent.
        assertEquals(1, OpenDoorJobsTest.runStartedReports());
        String items = nfcLogAfter(logs);
        // The logged lockMac is the MAC with its colons removed.
        assertTrue(items, items.contains("\"lockMac\":\"8CDE52100014\"") && items.contains("\"result\":2003"));
    }

    /**
     * The keys a tap is refused with: none for this door, a shared key before its start or after its
     * end, a key of authType 0 (disabled); the same shared key in its time window opens. None of
     * these reaches the open log. A key the lock no longer knows (lock reset) is sent, refused by
     * the reader, confirmed by the card (key error) and logged as a failed open.
     */
    @Test
    public void refusedTaps() {
        Account me = Accounts.signIn();
        String mac = "8C:DE:52:10:01:14";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000114");
        PairLockResponse paired = OpenDoorJobsTest.pair(lock, "0#0001A100000114");
        OpenDoorJobsTest.runStartedReports();
        // Built while the paired key still exists; it becomes the cipher of the owner key created
        // on the backend below.
        String cipher = Utils.buildEncryptedPayload(Accounts.app(), mac);
        // With the phone's key deleted, the first tap finds no key for this door.
        LockKeyDatabase.getInstance().deleteKeyById(paired.getChipId());
        NfcReader reader = new NfcReader(lock.getModel());
        assertFalse(reader.tap(Accounts.app()));
        assertEquals("no key", reader.getOutcome());

        BackendState state = TestServer.get().state;
        Account owner = state.addAccount("86", Accounts.freshPhone(), "secret12");
        long now = System.currentTimeMillis() / 1000;
        // Times are Unix seconds: the first window runs from now+3600 to now+7200, so a tap now
        // falls before its start.
        BackendState.Grant shared = state.addGrant(state.addOwnerKey(owner, mac, cipher, "Side door", 13), me,
                "timed", now + 3600, now + 7200);
        String[] outcomes = new String[4];
        outcomes[0] = tapAfterSync(reader);
        // Moving the whole window into the past puts its end, now-3600, before now.
        shared.startTime = now - 7200;
        shared.endTime = now - 3600;
        outcomes[1] = tapAfterSync(reader);
        // The window is now [now-7200, now+3600], which contains now, so this tap opens.
        shared.endTime = now + 3600;
        outcomes[2] = tapAfterSync(reader);
        shared.type = 1; // an ordinary lock: the timed share's authType 0 disables the key
        outcomes[3] = tapAfterSync(reader);
        String welcome = Accounts.app().getString(R.string.open_suss_welcome_back);
        assertEquals("[no key, no key, opened: " + welcome + ", no key]", java.util.Arrays.toString(outcomes));
        // Counted after all four taps; of these, only the third opened the door.
        int logs = state.openLogs.size();
        assertEquals("only the open is logged", 1, OpenDoorJobsTest.runStartedReports());
        assertTrue(nfcLogAfter(logs).contains("\"result\":2003"));

        // Type 13 makes the key usable again, but the lock has forgotten it, so the reader refuses
        // it and the notification shows the wrong-password text.
        shared.type = 13;
        lock.getModel().forgetKeys();
        assertEquals("key refused: " + Accounts.app().getString(R.string.open_fair_password_wrong), tapAfterSync(reader));
        logs = state.openLogs.size();
        assertEquals(1, OpenDoorJobsTest.runStartedReports());
        String items = nfcLogAfter(logs);
        // The failed open is logged with result 4001, and no log of an open appears.
        assertTrue(items, items.contains("\"result\":4001") && !items.contains("\"result\":2003"));
    }

    /**
     * The card's side of the exchange. A reader selecting another AID gets the phone's "not found"
     * and never reaches the card service. The card answers the SELECT with its template and an
     * unknown step with the unknown status; a step 1 whose MAC length overruns the frame ends in
     * "no key"; a key echoed back garbled is sent again four times, then the card gives up. None of
     * this is logged.
     */
    @Test
    public void cardProtocol() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:02:14";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000214");
        OpenDoorJobsTest.pair(lock, "0#0001A100000214");
        OpenDoorJobsTest.runStartedReports();

        // This reader selects a different AID; the transcript shows one exchange, answered with
        // 6A82 without reaching the card service.
        NfcReader other = new NfcReader(lock.getModel(), "F0010203040506");
        assertFalse(other.tap(Accounts.app()));
        assertEquals("[> 00A4040007F001020304050600, < 6A82]", other.getTranscript().toString());

        // The service is driven directly with raw command hex, with no reader in between; answers
        // are compared as upper-case hex.
        CardEmulateService card = Robolectric.setupService(CardEmulateService.class);
        assertEquals("0101060A0B0C0D0E0F", apdu(card, "00A4040009F0446F72736172696F00"));
        assertEquals("0100060D0D0D0D0D0D", apdu(card, "80100000100900"));
        // This step 1 differs from the one sent below only in the byte before the MAC; the card
        // answers WAIT, and the step-2 poll then ends in NO_KEY.
        assertEquals(WAIT, apdu(card, "80100000100107" + "8CDE52100214"));
        assertEquals(NO_KEY, keyAnswer(card));
        // Deactivation ends the exchange, so the next step 1 starts a new one.
        card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);

        apdu(card, "80100000100106" + "8CDE52100214");
        String key = keyAnswer(card);
        assertTrue(key, key.startsWith("010310"));
        StringBuilder garbled = new StringBuilder("80100000100610");
        // Every byte of the key answer after its first three (six hex characters) is XORed with
        // 0x55; for example, 0x12 becomes 0x47.
        for (int i = 6; i < key.length(); i += 2) {
            garbled.append(String.format("%02X", Integer.parseInt(key.substring(i, i + 2), 16) ^ 0x55));
        }
        // The first four garbled echoes are each answered with the key again; the fifth gets
        // NO_KEY.
        for (int i = 0; i < 4; i++) {
            assertEquals(key, apdu(card, garbled.toString()));
        }
        assertEquals(NO_KEY, apdu(card, garbled.toString()));
        card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        // Nothing in this exchange produced an open log or a notification.
        assertEquals(0, OpenDoorJobsTest.runStartedReports());
        assertNull(notified());
    }

    /**
     * The card's answer to step 2 while its background key lookup is unfinished; keyAnswer polls
     * until the answer differs from it.
     */
    private static final String WAIT = "0104060B0B0B0B0B0B";
    private static final String NO_KEY = "0105060C0C0C0C0C0C";

    private static String apdu(CardEmulateService card, String hex) {
        // Hex in and hex out; the second argument is the extras Bundle, which is null here.
        return HexUtils.bytesToHex(card.processCommandApdu(HexUtils.hexToBytes(hex), null));
    }

    /** Step 2 until the card has looked the key up (it does so in the background). */
    private static String keyAnswer(CardEmulateService card) {
        String[] got = new String[1];
        // The answer is stored inside the condition, so the first answer other than WAIT is
        // returned without sending another step 2; polling gives up after 10 s.
        Phone.until(() -> !WAIT.equals(got[0] = apdu(card, "80100000100200")), 10000);
        return got[0];
    }

    /** The Items of the first NFC open log the backend received after the first {@code logs}. */
    private static String nfcLogAfter(int logs) {
        // The backend's list is read live on each poll; every log is a map whose "Items" value is
        // a JSON string.
        List<Map<String, String>> got = TestServer.get().state.openLogs;
        String[] found = new String[1];
        Phone.until(() -> {
            // Logs before the index logs, and non-NFC logs such as the pairing's, are skipped; the
            // first NFC log found is returned, and polling gives up after 30 s.
            for (int i = logs; i < got.size() && found[0] == null; i++) {
                String items = got.get(i).get("Items");
                found[0] = items.contains("\"protocol\":\"NFC\"") ? items : null;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    /** What UserKeyInfoManager.syncDevices does with /V2/Auth/PrivateList, then a tap. */
    private static String tapAfterSync(NfcReader reader) {
        // toBlocking().first() waits for the backend's answer, so the keys are stored before the
        // tap.
        LockKeyDatabase.getInstance().syncAuthList(ServiceManager.getInstance().getDeviceService().getPrivateList("0")
                .toBlocking().first().data);
        reader.tap(Accounts.app());
        String notice = notified();
        // For example "no key" when no notification was posted, or "opened: " followed by the
        // welcome text.
        return reader.getOutcome() + (notice == null ? "" : ": " + notice);
    }

    /** The text of the open-result notification KeyLogHelper posts (null if none), which is then cleared. */
    private static String notified() {
        NotificationManager nm = (NotificationManager) Accounts.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 1111 is read; all notifications are cancelled afterwards,
        // so the next call sees only a new one.
        Notification n = shadowOf(nm).getNotification(1111);
        nm.cancelAll();
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
