/*
 * Robolectric tests drive the one-key open path from start to finish. Each test signs in, places a
 * LockPeer and pairs with it through OpenDoorJobsTest.pair. It then reaches the open screen in one
 * of three ways: the home tab's key-list popup, an intent naming OpenDoorFragment, or a select or
 * auto-lock dialog fragment shown directly. Each test polls with Phone.until until the lock's
 * model counts an open or the screen shows a refusal, then checks that other locks and refused
 * keys saw no extra requests. Every test starts and ends with the start-up scan stopped, locks and
 * keys cleared and the account signed out, so nothing carries over between tests.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.UserKeyInfoManager;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.KeyListDialogFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.AutoLockDialogFragment;
import com.dorsario.lock.key.opendoor.BootstrapScanHelper;
import com.dorsario.lock.key.opendoor.OneKeyManager;
import com.dorsario.lock.key.opendoor.OpenDoorActivity;
import com.dorsario.lock.key.opendoor.OpenDoorFragment;
import com.dorsario.lock.key.opendoor.SelectKeyDialogFragment;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking a key from the quick list, and the one-key open screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OneKeyJobsTest {

    /**
     * The call is made once per class so the shared backend exists before the first sign-in; its
     * return value is not used here.
     */
    @BeforeClass
    public static void startBackend() {
        TestServer.get();
    }

    /**
     * Runs both before and after every test, so a test that fails half way still leaves no lock,
     * key or signed-in account behind for the next one.
     */
    @Before
    @After
    public void clearLocksAndKeys() {
        // The start-up scan of an earlier test would make the screen open the only key at once.
        BootstrapScanHelper.getInstance(Accounts.app()).stop();
        // Clearing comes after the scan is stopped, so the scan cannot pick the removed locks up
        // again.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /** Home tab menu -> "key list" -> the quick list -> tap the key row -> the door opens. */
    @Test
    public void pickAKeyFromTheQuickList() {
        Accounts.signIn();
        // The key row is found later by "0110", a part of the name this lock is placed and paired
        // with.
        LockPeer lock = LockPeer.place("8C:DE:52:10:01:10", "0#0001A100000110");
        OpenDoorJobsTest.pair(lock, "0#0001A100000110");
        MainActivity main = Accounts.startMain(0);

        Phone.click(main.findViewById(R.id.pass_menu_key));
        // The menu is a popup window, not part of the activity's views, so it is fetched from the
        // application shadow as the most recently shown popup.
        PopupWindow menu = shadowOf(Accounts.application()).getLatestPopupWindow();
        Phone.click(menu.getContentView().findViewById(R.id.tv_key_list));
        Phone.settle(300);
        // The quick list is a dialog fragment added under its simple class name as tag, so a null
        // result means the menu item did not open it.
        KeyListDialogFragment quick = (KeyListDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(KeyListDialogFragment.class.getSimpleName());
        assertNotNull(quick);
        ExpandableListView list = (ExpandableListView) quick.getDialog().findViewById(R.id.key_list_expand);
        // Groups load asynchronously from the key store; up to 20 s is allowed before rows are
        // searched.
        Phone.until(() -> list.getExpandableListAdapter().getGroupCount() > 0, 20000);
        // Drains activity starts queued before the tap, so the start that follows the row click is
        // the one the tap caused.
        clearStarted(main);
        View row = keyRow(list, "0110");
        assertNotNull("a row for the key: " + ShareSteps.rows(list), row);
        // keyRow stored the row's flat list position in the view's tag; that position is what
        // performItemClick needs for a child row.
        Phone.shown(list).performItemClick(row, (Integer) row.getTag(R.id.key_list_expand), 0);
        Phone.settle(300);
        Activity open = Phone.follow(main);
        assertTrue(open instanceof com.dorsario.lock.pass.OpenDoorActivity);
        // A BLE open through the library can take a while, hence the 40 s limit on the lock's open
        // counter reaching exactly 1.
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        OpenDoorJobsTest.shows(open, open.getString(R.string.open_success), 10000);
        // the open log's upload answers with the points earned, shown on the screen
        TextView points = open.findViewById(R.id.dialog_tv_bottom_alert);
        // The points text arrives only after ReportService uploads the open log, and Robolectric
        // does not run started services by itself, so every poll runs the queued ones first.
        Phone.until(() -> {
            OpenDoorJobsTest.runStartedReports();
            return points.getText().toString().startsWith(open.getString(R.string.open_door_integral));
        }, 20000);
        // its white text stands on a dark band
        android.graphics.Bitmap band = android.graphics.Bitmap.createBitmap(points.getWidth(), points.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        points.draw(new android.graphics.Canvas(band));
        assertTrue(android.graphics.Color.luminance(band.getPixel(2, 2)) < 0.3f);
    }

    /** The quick list with no key shows its empty state; a tap beside the list closes it. */
    @Test
    public void theQuickListWithoutKeys() {
        Accounts.signIn();
        MainActivity main = Accounts.startMain(0);
        // Opens the quick list directly instead of through the popup menu; no lock is paired, so
        // the list has no groups.
        main.openKeyList();
        Phone.settle(300);
        KeyListDialogFragment quick = (KeyListDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(KeyListDialogFragment.class.getSimpleName());
        Dialog dialog = quick.getDialog();
        Phone.until(() -> dialog.findViewById(R.id.key_list_ll_empty).getVisibility() == View.VISIBLE, 20000);
        // The root layout around the list acts as the outside area; a click there must dismiss the
        // dialog.
        Phone.click(dialog.findViewById(R.id.key_list_ll_root));
        Phone.settle(300);
        assertTrue(!dialog.isShowing());
    }

    /** The one-key screen started while the start-up scan runs opens the only key nearby without asking. */
    @Test
    public void oneKeyOpensTheOnlyKeyNearby() {
        Accounts.signIn();
        LockPeer lock = LockPeer.place("8C:DE:52:10:01:13", "0#0001A100000113");
        OpenDoorJobsTest.pair(lock, "0#0001A100000113");
        // The start-up scan is started by hand, since the cleanup stopped it; seen() then waits
        // until the scan has turned the paired lock into an effective key.
        BootstrapScanHelper.getInstance(Accounts.app()).start();
        Phone.until(() -> seen(lock.getMac()), 30000);

        // The intent carries no key, so the screen has to pick one itself; with exactly one key
        // nearby it opens that key without asking.
        Activity host = Phone.launch(oneKeyIntent());
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        OpenDoorJobsTest.shows(host, host.getString(R.string.open_success), 10000);
    }

    /**
     * The one-key screen's search: nothing paired -> after 10 s it shows the "nothing found" text;
     * two locks nearby -> both are listed and the row tapped opens its own door, not the other.
     */
    @Test
    public void searchFindsNothingOrLetsThePhoneChoose() {
        Accounts.signIn();
        Activity empty = Phone.launch(oneKeyIntent());
        // Settles 11 s, 1 s past the 10 s search time, so the timeout text has surely been shown.
        Phone.settle(11000);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.dialog_tv_search_timeout).getVisibility());
        assertTrue(Phone.texts(empty).contains(empty.getString(R.string.open_door_hint_retry)));
        // Only checks that the retry control can be clicked; the screen is finished right after,
        // before a second search could matter.
        Phone.click(empty.findViewById(R.id.dialog_iv_loading)); // "Search again", as shown
        empty.finish();

        LockPeer front = LockPeer.place("8C:DE:52:10:01:31", "0#0001A100000131");
        LockPeer back = LockPeer.place("8C:DE:52:10:01:32", "0#0001A100000132");
        OpenDoorJobsTest.pair(front, "0#0001A100000131");
        OpenDoorJobsTest.pair(back, "0#0001A100000132");
        Activity host = Phone.launch(oneKeyIntent());
        RecyclerView found = (RecyclerView) host.findViewById(R.id.rv_device_list_searched);
        // The found list fills as the search sees each lock; the row search waits until both are
        // in the adapter.
        Phone.until(() -> found.getAdapter().getItemCount() == 2, 30000);
        View row = null;
        Phone.settle(100);
        // The loop stops at the first child whose text contains "0132", the back lock's name part.
        for (int i = 0; i < found.getChildCount() && row == null; i++) {
            row = OpenDoorJobsTest.showsText(found.getChildAt(i), "0132") ? found.getChildAt(i) : null;
        }
        assertNotNull("a row for the back door", row);
        Phone.click(row);
        Phone.until(() -> back.getModel().getOpenCount() == 1, 40000);
        OpenDoorJobsTest.shows(host, host.getString(R.string.open_success), 10000);
        // The front lock's counter stays at 0, proving the tap opened only the chosen door.
        assertEquals(0, front.getModel().getOpenCount());
    }

    /**
     * Key validity, checked on the phone for shared hotel keys (auth type 2): one not valid yet and
     * one past its end time are refused with the code's messages on the one-key screen, and the
     * select sheet (OneKeyManager) refuses the first too; the lock is never asked.
     */
    @Test
    public void keysOutOfTheirTimeNeverReachTheLock() {
        Account me = Accounts.signIn();
        String mac = "8C:DE:52:10:01:33";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000133");
        OpenDoorJobsTest.pair(lock, "0#0001A100000133");
        BackendState state = TestServer.get().state;
        // Another account owns the key and grants timed copies to the signed-in account, as
        // sharing does.
        Account owner = state.addAccount("86", Accounts.freshPhone(), "secret12");
        BackendState.Grant source = state.addOwnerKey(owner, mac, Utils.buildEncryptedPayload(Accounts.app(), mac), "Room", 13);
        // Times are Unix seconds: "early" is valid from 1 h to 2 h ahead, "late" ended 1 h ago, so
        // neither is valid now.
        long now = System.currentTimeMillis() / 1000;
        BackendState.Grant early = state.addGrant(source, me, "timed", now + 3600, now + 7200);
        BackendState.Grant late = state.addGrant(source, me, "timed", now - 7200, now - 3600);
        // authType is set on the backend grants before the list is synced; the assertion below
        // shows the synced key kept the value 2.
        early.authType = 2;
        late.authType = 2;
        // Fetches the private key list with a blocking first() and stores it locally, so
        // findKeyById can return the two granted keys.
        LockKeyDatabase.getInstance().syncAuthList(ServiceManager.getInstance().getDeviceService().getPrivateList("0")
                .toBlocking().first().data);
        KeyBean notYet = LockKeyDatabase.getInstance().findKeyById(early.id);
        KeyBean over = LockKeyDatabase.getInstance().findKeyById(late.id);
        assertEquals(2, notYet.authType);
        // Baseline of requests the lock has seen; the last assertion compares against it to prove
        // no refused key reached the lock.
        int requests = lock.getModel().getRequests().size();

        // The key is passed to the open screen under "extra.key", so the screen checks this key
        // instead of searching.
        Activity first = Phone.launch(oneKeyIntent().putExtra("extra.key", notYet));
        OpenDoorJobsTest.shows(first, first.getString(R.string.key_error_not_in_time, notYet.name), 10000);
        // the door tried again is refused again; the key button then offers the key list
        Phone.click(first.findViewById(R.id.dialog_iv_open));
        OpenDoorJobsTest.shows(first, first.getString(R.string.key_error_not_in_time, notYet.name), 10000);
        Phone.click(first.findViewById(R.id.dialog_iv_key));
        Phone.settle(300);
        assertNotNull(((FragmentActivity) first).getSupportFragmentManager().findFragmentByTag(KeyListDialogFragment.class.getSimpleName()));
        first.finish();
        Activity second = Phone.launch(oneKeyIntent().putExtra("extra.key", over));
        OpenDoorJobsTest.shows(second, second.getString(R.string.key_error_overdue, over.name), 10000);

        // The select sheet reads its keys from the "extra.key_bean" parcelable array; here it
        // holds only the key that is not valid yet.
        SelectKeyDialogFragment select = new SelectKeyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("extra.key_bean", new KeyBean[] {notYet});
        select.setArguments(args);
        select.show(((FragmentActivity) second).getSupportFragmentManager(), "select");
        Phone.settle(300);
        ListView keys = ShareSteps.find(select.getDialog().getWindow().getDecorView(), ListView.class);
        Phone.shown(keys).performItemClick(keys.getChildAt(0), 0, 0);
        // Waits 3 s so that any open the click started would have reached the lock or set
        // OneKeyManager's opening flag.
        Phone.settle(3000);
        assertTrue(!OneKeyManager.getInstance(Accounts.app()).isOpening());
        assertEquals(requests, lock.getModel().getRequests().size());
    }

    /**
     * The dialogs OneKeyManager serves: several keys -> the select sheet lists them and the one
     * picked is opened; the auto-lock sheet shows the key and its state, its control button opens
     * the lock directly, cancel asks nothing of the lock.
     */
    @Test
    public void selectSheetAndAutoLockSheet() {
        Accounts.signIn();
        LockPeer front = LockPeer.place("8C:DE:52:10:01:34", "0#0001A100000134");
        LockPeer back = LockPeer.place("8C:DE:52:10:01:35", "0#0001A100000135");
        OpenDoorJobsTest.pair(front, "0#0001A100000134");
        OpenDoorJobsTest.pair(back, "0#0001A100000135");
        // localKey returns the pairing's own key for each MAC; getKey unwraps it for the dialogs'
        // arguments.
        KeyBean frontKey = OpenDoorJobsTest.localKey(front.getMac()).getKey();
        KeyBean backKey = OpenDoorJobsTest.localKey(back.getMac()).getKey();
        FragmentActivity host = (FragmentActivity) Phone.launch(oneKeyIntent());

        SelectKeyDialogFragment select = new SelectKeyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArray("extra.key_bean", new KeyBean[] {frontKey, backKey});
        select.setArguments(args);
        select.show(host.getSupportFragmentManager(), "select");
        Phone.settle(300);
        ListView keys = ShareSteps.find(select.getDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, keys.getAdapter().getCount());
        // Row order in the sheet is not fixed, so pick is the index of the row showing "0135", the
        // back lock; the other row is the front lock.
        int pick = OpenDoorJobsTest.showsText(keys.getChildAt(0), "0135") ? 0 : 1;
        Phone.shown(keys).performItemClick(keys.getChildAt(pick), pick, pick);
        Phone.until(() -> back.getModel().getOpenCount() == 1, 40000);
        assertEquals(0, front.getModel().getOpenCount());

        // The auto-lock sheet reads a "key" parcelable and an "isOpen" flag; with isOpen false it
        // must show the closed state and the key's name.
        AutoLockDialogFragment auto = new AutoLockDialogFragment();
        Bundle state = new Bundle();
        state.putParcelable("key", frontKey);
        state.putBoolean("isOpen", false);
        auto.setArguments(state);
        auto.show(host.getSupportFragmentManager(), "auto");
        Phone.settle(300);
        Dialog sheet = auto.getDialog();
        assertEquals(frontKey.name, ((TextView) sheet.findViewById(R.id.auto_tv_info)).getText().toString());
        assertEquals(host.getString(R.string.auto_state_closed), ((TextView) sheet.findViewById(R.id.auto_tv_state)).getText().toString());
        // The control button talks to the lock directly; the front lock's counter going from 0 to
        // 1 proves it.
        Phone.click(sheet.findViewById(R.id.auto_btn_control));
        Phone.until(() -> front.getModel().getOpenCount() == 1, 40000);

        // Baseline for the back lock; the cancelled sheet must add no requests to it.
        int requests = back.getModel().getRequests().size();
        AutoLockDialogFragment cancelled = new AutoLockDialogFragment();
        Bundle opened = new Bundle();
        opened.putParcelable("key", backKey);
        opened.putBoolean("isOpen", true);
        cancelled.setArguments(opened);
        cancelled.show(host.getSupportFragmentManager(), "auto2");
        Phone.settle(300);
        // With isOpen true the control button offers closing instead of opening.
        assertEquals(host.getString(R.string.auto_btn_close),
                ((TextView) cancelled.getDialog().findViewById(R.id.auto_btn_control)).getText().toString());
        Dialog cancelSheet = cancelled.getDialog();
        Phone.click(cancelSheet.findViewById(R.id.btn_cancel));
        // Settles 2 s so a request sent on cancel would have been counted before the comparison.
        Phone.settle(2000);
        assertTrue(!cancelSheet.isShowing());
        assertEquals(requests, back.getModel().getRequests().size());

        // a parking lock's key (type 10) picked in the select sheet raises or lowers the barrier instead of opening
        KeyBean parking = OpenDoorJobsTest.localKey(back.getMac()).getKey();
        // The back lock's key is changed in memory to type 10 with isTerminusKey set, so the
        // select sheet treats it as a parking key.
        parking.type = 10;
        parking.isTerminusKey = true;
        SelectKeyDialogFragment barrier = new SelectKeyDialogFragment();
        Bundle only = new Bundle();
        only.putParcelableArray("extra.key_bean", new KeyBean[] {parking, frontKey});
        barrier.setArguments(only);
        barrier.show(host.getSupportFragmentManager(), "barrier");
        Phone.settle(300);
        ListView rows = ShareSteps.find(barrier.getDialog().getWindow().getDecorView(), ListView.class);
        int row = OpenDoorJobsTest.showsText(rows.getChildAt(0), "0135") ? 0 : 1;
        Phone.shown(rows).performItemClick(rows.getChildAt(row), row, row);
        // The back lock's open counter was 1 from the first select sheet and stays 1, so the
        // barrier move is not counted as a door open.
        Phone.until(() -> back.getModel().isParkingOpen(), 40000);
        assertEquals(1, back.getModel().getOpenCount());
    }

    /**
     * True once any effective key known to UserKeyInfoManager has this MAC, meaning the scan has
     * seen the lock.
     */
    static boolean seen(String mac) {
        return UserKeyInfoManager.getEffectiveKeys(Accounts.app()).values().stream()
                .anyMatch(k -> mac.equals(k.mac));
    }

    /** The intent the host reads: the fragment class in "extra.fragcls", extras as its arguments. */
    static Intent oneKeyIntent() {
        // The fragment's class object goes in as a Serializable extra; the host builds that
        // fragment and hands it the remaining extras.
        return new Intent(Accounts.app(), OpenDoorActivity.class).putExtra("extra.fragcls", OpenDoorFragment.class);
    }

    /**
     * getNextStartedActivity removes each queued start as it returns it, so the empty loop ends
     * once the queue is drained.
     */
    static void clearStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // screens started before
        }
    }

    /**
     * For each group, expands it if collapsed by clicking its header's flat position and waiting 1
     * s, then scans the currently visible children for a child row whose text contains part. The
     * match's flat position is stored in its tag under R.id.key_list_expand for the caller's
     * click. Returns null if no visible child row matches; rows scrolled off screen are not
     * examined.
     */
    static View keyRow(ExpandableListView list, String part) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (!list.isGroupExpanded(g)) {
                Phone.shown(list).performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                Phone.settle(1000);
            }
            for (int c = 0; c < list.getChildCount(); c++) {
                View v = list.getChildAt(c);
                int i = list.getFirstVisiblePosition() + c;
                // Group headers may show the same text, so only positions whose packed type is a
                // child count as a key row.
                if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                        && OpenDoorJobsTest.showsText(v, part)) {
                    v.setTag(R.id.key_list_expand, i);
                    return v;
                }
            }
        }
        return null;
    }
}
