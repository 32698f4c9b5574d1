/*
 * Robolectric tests that drive the app's key screens end to end against an in-process stub backend
 * whose records live in one shared BackendState. Each test seeds accounts, houses, locks and
 * grants in that state and signs in through the real login screen. It then opens a key screen and
 * acts on it through helpers that find views by their text, tap list rows, follow started
 * activities and hand activity results back by hand. Assertions check what the screens show, what
 * the backend state now holds and what the app's two local key stores keep. forResult and returnTo
 * go in pairs, and askedCode must be copied between them because the next forResult overwrites it.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.stubs.backend.BackendState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every test sees a 360x640 dp xhdpi screen. Native graphics mode makes views draw real pixels
 * into bitmaps, which showTab's frame loop and the QR code check both draw into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class KeyJobsTest {
    /**
     * The one backend state for the whole class. It is filled once and never reset between tests,
     * so each test picks its own phone numbers, MACs, city and village names to keep its records
     * apart from those of the others.
     */
    static BackendState state;

    @BeforeClass
    public static void backend() {
        // Runs once before any test. Every test then adds its own records to this same state
        // object rather than to a fresh one.
        state = TestServer.get().state;

    }

    /**
     * A phone runs one app, but each test here starts a new one in the same process, and each app's
     * start subscribes the key sync to the one event bus again. Overlapping syncs of old and new
     * subscribers can drop a key, so the next test's app starts on a new bus.
     */
    @After
    public void newBus() throws Exception {
        // The helper's singleton field is private and static, so it can only be reached by
        // reflection.
        java.lang.reflect.Field bus = com.dorsario.baselib.event.EventBusHelper.class.getDeclaredField("instance");
        bus.setAccessible(true);
        // The field is static, so the receiver argument is null. The second null empties the field
        // for the next test's app.
        bus.set(null, null);
    }

    /**
     * Returns the first fragment of the class anywhere under the activity's support fragment
     * manager. It fails the test with an AssertionError instead of returning null, so callers can
     * use the result directly. The activity must be a FragmentActivity or the cast throws.
     */
    static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        T found = find(((FragmentActivity) a).getSupportFragmentManager(), cls);
        if (found != null) return found;
        throw new AssertionError("no " + cls.getSimpleName() + " in " + a);
    }

    /** A screen's pages live in its child fragment manager, so the search goes down through them. */
    static <T extends Fragment> T find(android.support.v4.app.FragmentManager fm, Class<T> cls) {
        // Depth first, in the manager's own order. A fragment matching the class is returned
        // before anything nested inside it is looked at.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            // Fragments that are not added are still matched themselves, but their child managers
            // are not searched.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) return inner;
        }
        // Also reached when the manager holds no fragments at all.
        return null;
    }

    /** Signs in on the login screen with the password tab; returns that (finished) screen. */
    static Activity login(String phone) {
        // startLogin launches through the application context, so the started intent is read from
        // the application's shadow queue, not from an activity's.
        LoginFragment.startLogin(RuntimeEnvironment.getApplication());
        Activity login = Phone.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Gives the tab layout and pager time to lay out before tab 1 is selected.
        Phone.settle(300);
        ((android.support.design.widget.TabLayout) login.findViewById(R.id.pagerindicator)).getTabAt(1).select();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret88");
        // The password is the one every test's account is created with in the backend state.
        Phone.click(login.findViewById(R.id.btn_login));
        // signed in: the screen closes once the session is saved (an earlier test's token may still be kept)
        Phone.until(() -> AppPreferences.getAccessToken(login) != null && !AppPreferences.getAccessToken(login).isEmpty() && login.isFinishing(), 10000);
        Phone.settle(1000);
        // Takes the activity the login screen started as it closed off its queue, so later
        // Phone.follow calls on other activities do not pick it up. The finishing login screen is
        // then used as the starting point for the test.
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** The cipher a lock's key carries (the lock's MAC, key, secret and count, block-encrypted as the app decodes it). */
    static String cipher(String mac, String secret) {
        try {
            // The method takes no arguments and is static, so it is invoked with a null receiver.
            java.lang.reflect.Method m = com.dorsario.lock.library.util.Utils.class.getDeclaredMethod("getRemoteKey");
            m.setAccessible(true);
            String k = (String) m.invoke(null);
            String plain = mac.replace(":", "") + "0123456789ABCDEF01234567" + secret + "A1B2C3" + "01" + "00000000000000";
            StringBuilder b = new StringBuilder();
            // i takes the values 0, 16, 32 and 48. Each block's output is appended in order, so
            // the cipher is the four encrypted blocks joined together.
            for (int i = 0; i < 64; i += 16) {
                b.append(com.dorsario.lock.library.util.Unit8.encryptBlock(plain.substring(i, i + 16), k));
            }
            return b.toString();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so the seeding lines stay one expression each.
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    static void tap(android.view.View root, String text) {
        // Finds the first visible TextView, depth first from root, whose text equals this string
        // exactly.
        android.view.View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Climbs to the nearest clickable ancestor. If there is none, the loop stops at the top of
        // the view hierarchy and clicks that view.
        while (!v.isClickable() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        Phone.click(v);
        // Lets the click's handlers, dialogs or list updates run before the caller goes on.
        Phone.settle(300);
    }

    /** Whether the key list marks the key of this name as hidden. */
    static boolean markedHidden(android.view.View root, String name) {
        // Walks up from the view showing the name. At each level it looks for the iv_hide mark,
        // falling back to tv_gate_hide, because the list's rows use one id or the other. The first
        // ancestor that contains either mark decides the answer.
        android.view.View mark = null;
        // The loop ends once a mark is found or the top is reached. If the name is not shown at
        // all, mark stays null and the answer is false.
        for (android.view.View v = find(root, name); v != null && mark == null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
            mark = v.findViewById(v.findViewById(R.id.iv_hide) != null ? R.id.iv_hide : R.id.tv_gate_hide);
        }
        // A mark that exists but is hidden or gone counts as "not hidden".
        return mark != null && mark.getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Depth-first text search. A view that is not VISIBLE is skipped together with its whole
     * subtree, so text inside gone containers or on pages of a pager that are not shown is never
     * matched.
     */
    static android.view.View find(android.view.View v, String text) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        // The text is compared through toString, so styled text matches by its characters only.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a tab of a paged screen and lets the screen draw until its pager has scrolled there. */
    static void showTab(Activity a, String tab) {
        tap(a.getWindow().getDecorView(), tab);
        // The bitmap matches the decor view's current size. The screen must already be laid out,
        // because a zero width or height makes createBitmap throw.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                a.getWindow().getDecorView().getWidth(), a.getWindow().getDecorView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            Phone.settle(20);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Picks an entry of the key's option sheet by its label. */
    static void option(String label) {
        // The latest dialog is taken before settling. This is the option sheet opened by the tap
        // just before this call.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Phone.settle(100);
        // tapRow waits up to five seconds for the sheet's list to lay out a row with this label.
        tapRow(d.findViewById(R.id.lv_key_option), label);
    }

    /** The row a list shows with this text, or null. */
    static android.view.View attachedRow(android.widget.AbsListView list, String text) {
        // Only rows the list currently has attached, meaning laid out on screen, are searched, not
        // every adapter item. The list's child, that is the whole row, is returned rather than the
        // inner text view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row of a list that shows this text, as a person taps it on the screen. */
    static void tapRow(android.widget.AbsListView list, String text) {
        // A one-element array lets the polling lambda hand the found row out to the code after the
        // wait.
        android.view.View[] shown = new android.view.View[1];
        // The row is searched again on every poll, because the list may rebuild its children while
        // it loads.
        Phone.until(() -> (shown[0] = attachedRow(Phone.shown(list), text)) != null, 5000);
        android.view.View row = shown[0];
        Phone.shown(row);
        // Rows with their own click listener are clicked directly. Other rows go through the
        // list's item click, with the row's position and the adapter's id for it, the same path a
        // real tap on the list takes.
        if (row.hasOnClickListeners()) {
            Phone.click(row);
        } else {
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));
        }
        Phone.settle(300);
    }

    /**
     * Waits half a second for the screen to fill, then returns every text it shows.
     */
    static java.util.List<String> screen(Activity a) {
        Phone.settle(500);
        return Phone.texts(a);
    }

    @Test
    public void browseAndManageMyKeys() throws Exception {
        String phone = "13900001501";
        // The country code and password match what login types in.
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        state.addOwnerKey(me, "AA:BB:CC:00:15:01", cipher("AA:BB:CC:00:15:01", "123456"), "Front door", 0);
        state.addOwnerKey(me, "AA:BB:CC:00:15:02", cipher("AA:BB:CC:00:15:02", "123456"), "Garage", 0);
        BackendState.House house = state.addHouse(state.addFloor(state.addBuilding(state.addVillage(
                state.addCity("Hangzhou", 30.2, 120.1), "Lakeside", "1 Lake Rd"), "B1"), "F1"), "101", "13800000000");
        BackendState.HouseLock unit = state.addHouseLock(house, "AA:BB:CC:00:15:03", cipher("AA:BB:CC:00:15:03", "654321"), "Unit door");
        BackendState.Residence res = state.addResidence(me, house, false, 0);
        Activity home = login(phone);
        String mac = "8C:DE:52:00:15:04";
        ShareSteps.pairedLock(mac); // a lock paired on this phone, as "Door"
        // Copies the paired lock from the library key store into the app's key list store, so it
        // appears with the other keys and both stores hold it.
        com.dorsario.lock.db.LockKeyDatabase.getInstance().insertRemoteKey(
                com.dorsario.lock.library.db.KeyDatabase.getInstance(home).findById(mac));
        KeyManageFragment.openKeyList(home); // what MainActivity.openKeyManage and MeFragment do
        Activity page = Phone.follow(home);
        KeyManageFragment keys = fragment(page, KeyManageFragment.class);
        android.view.View root = keys.getView();
        // The list must show all four kinds together: two personal keys, the house key and the
        // paired lock.
        Phone.until(() -> Phone.texts(page).containsAll(java.util.Arrays.asList("Front door", "Garage", "Unit door", "Door")), 15000);

        // open: the option sheet's first entry broadcasts "open_door" with the key
        tap(root, "Front door");
        option(page.getString(R.string.key_lock));
        // Takes the last "open_door" broadcast sent so far. get throws if none was sent, which
        // fails the test.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "open_door".equals(i.getAction())).reduce((a, b) -> b).get();
        // The extra's name is used exactly as the app spells it.
        assertNotNull(open.getParcelableExtra("wraperKey"));

        // rename the paired lock in SingleEditorFragment: both key stores keep the name
        tap(root, "Door");
        option(page.getString(R.string.modify_name));
        // The rename screen is started for a result. Its request code is copied at once, before
        // another forResult can overwrite askedCode.
        Activity single = forResult(page);
        int req = askedCode;
        ((EditText) single.findViewById(R.id.et_content)).setText("Porch");
        Phone.click(single.findViewById(R.id.right_title_bar));
        returnTo(page, req, single);
        Phone.until(() -> Phone.texts(page).contains("Porch"), 15000);
        // The paired lock's new name is checked in the library key store as well as on screen.
        assertEquals("Porch", com.dorsario.lock.library.db.KeyDatabase.getInstance(page).findById(mac).getName());

        // hide the house key, then show it again: the backend keeps it per resident
        tap(root, "Unit door");
        option(page.getString(R.string.hide_key));
        // Hiding goes through the backend: the resident's hidden list gains the house lock's id.
        Phone.until(() -> res.hiddenLocks.contains(unit.id), 5000);
        Phone.until(() -> markedHidden(root, "Unit door"), 5000); // the app has the answer too: the list marks the key
        tap(root, "Unit door");
        option(page.getString(R.string.show_key));
        Phone.until(() -> !res.hiddenLocks.contains(unit.id), 5000);
        // After showing the key again, the wait needs both the name visible and its mark gone,
        // because an unmarked row briefly counts as "not hidden" while the list reloads.
        Phone.until(() -> find(root, "Unit door") != null && !markedHidden(root, "Unit door"), 5000);

        // rename the house key in KeysNameEditorFragment
        tap(root, "Unit door");
        option(page.getString(R.string.modify_name));
        // This editor is started with a plain start, not for a result, so its intent is taken from
        // the page's plain queue.
        Intent edit = shadowOf(page).getNextStartedActivity();
        Activity editor = Phone.launch(edit);
        ((EditText) editor.findViewById(R.id.et_content)).setText("Lobby");
        tap(editor.getWindow().getDecorView(), editor.getString(R.string.save));
        // Hands the editor's result back to the page with the intent that started it, so the page
        // receives it as the answer to that start.
        shadowOf(page).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Phone.until(() -> Phone.texts(page).contains("Lobby"), 15000);

        // delete a personal key after the confirmation
        tap(root, "Garage");
        option(page.getString(R.string.delete_key));
        // The delete option asks for confirmation first. The OK button of that latest dialog
        // confirms it.
        Phone.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Phone.until(() -> !Phone.texts(page).contains("Garage"), 15000);
        // Only the deleted key leaves the list; the other personal key stays.
        assertTrue(Phone.texts(page).contains("Front door"));
    }

    @Test
    public void seeExpiredKeys() throws Exception {
        String phone = "13900001601";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.Floor floor = state.addFloor(state.addBuilding(state.addVillage(
                state.addCity("Suzhou", 31.3, 120.6), "Old Town", "2 Canal St"), "B2"), "F3");
        BackendState.House gone = state.addHouse(floor, "301", "13800000001");
        state.addHouseLock(gone, "AA:BB:CC:00:16:01", cipher("AA:BB:CC:00:16:01", "111111"), "Old flat door");
        // This residence ended one day (86400 seconds) ago, so its key counts as expired.
        state.addResidence(me, gone, false, BackendState.now() - 86400);
        BackendState.House live = state.addHouse(floor, "302", "13800000002");
        state.addHouseLock(live, "AA:BB:CC:00:16:02", cipher("AA:BB:CC:00:16:02", "222222"), "New flat door");
        // A residence with 0 here gives a current key, as the wait below shows.
        state.addResidence(me, live, false, 0);
        Activity home = login(phone);
        KeyManageFragment.openKeyList(home);
        Activity page = Phone.follow(home);
        // The main list shows only the current key; the expired one is left out of it.
        Phone.until(() -> Phone.texts(page).contains("New flat door") && !Phone.texts(page).contains("Old flat door"), 15000);
        java.util.List<String> shown;

        // The expired keys are reached through an entry on the key page that carries the
        // expired-keys title.
        tap(fragment(page, KeyManageFragment.class).getView(), page.getString(R.string.fragment_title_expired));
        Activity expired = Phone.follow(page);
        Phone.until(() -> Phone.texts(expired).contains("Old flat door"), 15000);
        shown = Phone.texts(expired);
        fragment(expired, com.dorsario.lock.key.KeyExpiredFragment.class);
        // Besides the village and the lock name, the expired screen shows a fixed status label.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Old Town", "Old flat door", "\u5df2\u5931\u6548")));
        assertFalse(shown.contains("New flat door"));

        // the old key list's cloud tab has an entry to them too (ExpiredKeyFragment)
        Activity cloud = openKeyList(home, 0);
        android.widget.ListView lv = (android.widget.ListView) fragment(cloud, com.dorsario.lock.key.KeyListRemoteFragment.class).getListView();
        android.view.View[] entry = new android.view.View[1];
        // The entry is looked up again on every poll, because the list may replace its views.
        // isShown also requires every ancestor to be visible.
        java.util.function.BooleanSupplier entryShown = () -> (entry[0] = lv.findViewById(R.id.key_list_btn_repired)) != null && entry[0].isShown();
        Phone.until(entryShown, 15000);
        // the list may be laid out again after its first answer: tap the entry it shows then
        Phone.settle(1000);
        Phone.until(entryShown, 15000);
        Phone.click(entry[0]);
        Activity old = Phone.follow(cloud);
        android.widget.ExpandableListView houses = (android.widget.ExpandableListView) fragment(old, com.dorsario.lock.key.ExpiredKeyFragment.class).getListView();
        // Only the expired house, under its one village, is listed.
        Phone.until(() -> houses.getExpandableListAdapter() != null && houses.getExpandableListAdapter().getGroupCount() == 1, 15000);
        java.util.List<String> rows = new java.util.ArrayList<>();
        // The group and child views are built straight from the adapter with no view to reuse, so
        // their texts are read without waiting for the list to lay them out.
        collect(houses.getExpandableListAdapter().getGroupView(0, true, null, houses), rows);
        collect(houses.getExpandableListAdapter().getChildView(0, 0, true, null, houses), rows);
        // The child row also shows a date text ending with a fixed suffix.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Old Town", "301", "1"))
                && rows.stream().anyMatch(t -> t.endsWith("\u622a\u6b62")));
        // The one house holds exactly one expired lock.
        assertEquals(1, houses.getExpandableListAdapter().getChildrenCount(0));
    }

    /** A key list with no keys shows its empty page, whose buttons lead on (apply for a key here). */
    @Test
    public void anEmptyKeyListOffersToApplyForAKey() throws Exception {
        // A fresh account with no keys, houses or grants in the backend.
        state.addAccount("86", "13900001803", "secret88");
        Activity home = login("13900001803");
        Activity cloud = openKeyList(home, 0);
        // Waits for the empty page's apply button, which appears once the list has loaded and
        // found nothing.
        Phone.until(() -> find(cloud.getWindow().getDecorView(), cloud.getString(R.string.key_empty_btn_apply)) != null, 15000);
        tap(cloud.getWindow().getDecorView(), cloud.getString(R.string.key_empty_btn_apply));
        // The started host activity names the fragment it will show in its "extra.fragcls" extra.
        // The key apply form is expected there.
        assertEquals(com.dorsario.lock.key.KeyApplyFragment.class, shadowOf(cloud).getNextStartedActivity().getSerializableExtra("extra.fragcls"));
    }

    /** KeyListFragment in its title-bar host, with the arguments KeyManageFragment.openKeyList passes. */
    static Activity openKeyList(Activity from, int kind) {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("key_kind", kind);
        // The key list is asked to require a signed-in user, as the key page's own start asks.
        args.putBoolean("key_kind_need_login", true);
        from.startActivity(com.dorsario.component.base.TitleBarFragmentActivity.createIntent(from,
                from.getString(R.string.key_list_title), args, com.dorsario.lock.key.KeyListFragment.class));
        return Phone.follow(from);
    }

    /**
     * Returns the adapter position of the first key named "Studio" in the local list, or -1 when
     * there is none. Each adapter item is cast to KeyBean.
     */
    static int studio(com.dorsario.lock.key.KeyListLocalFragment local) {
        android.widget.ListAdapter keys = local.getListAdapter();
        for (int i = 0; i < keys.getCount(); i++) {
            if ("Studio".equals(((com.dorsario.lock.key.bean.KeyBean) keys.getItem(i)).name)) return i;
        }
        return -1;
    }

    @Test
    public void localAndRemoteKeyLists() throws Exception {
        String phone = "13900001801";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.Account friend = state.addAccount("86", "13900001802", "secret88");
        // The friend owns this lock. It reaches this account only through the grant below.
        BackendState.Grant own = state.addOwnerKey(friend, "AA:BB:CC:00:18:01", cipher("AA:BB:CC:00:18:01", "333333"), "Studio", 0);
        // A timed share that began a minute ago and runs for one more day (86400 seconds), so it
        // is current now.
        BackendState.Grant shared = state.addGrant(own, me, "timed", BackendState.now() - 60, BackendState.now() + 86400);
        BackendState.House house = state.addHouse(state.addFloor(state.addBuilding(state.addVillage(
                state.addCity("Ningbo", 29.9, 121.5), "Harbour View", "3 Quay"), "B3"), "F2"), "202", "13800000003");
        state.addHouseLock(house, "AA:BB:CC:00:18:03", cipher("AA:BB:CC:00:18:03", "444444"), "Harbour gate");
        state.addResidence(me, house, false, 0);
        Activity home = login(phone);
        // local tab: the shared key; its control screen shows it and deletes it at the backend
        Activity list = openKeyList(home, 1);
        // Gives the tabbed list time to create its local fragment before fragment() looks it up.
        Phone.settle(1500);
        com.dorsario.lock.key.KeyListLocalFragment local = fragment(list, com.dorsario.lock.key.KeyListLocalFragment.class);
        // Polls until the shared key has arrived in the local list's adapter.
        Phone.until(() -> studio(local) >= 0, 15000);
        tapRow((android.widget.AbsListView) local.getListView(), "Studio");
        Activity control = Phone.follow(list);
        // screen settles for half a second before reading, so the control screen has bound the
        // key.
        java.util.List<String> shown = screen(control);
        assertTrue(shown.toString(), shown.contains("Studio"));
        // its name row opens the name editor; the screen shows the new name
        Phone.click(control.findViewById(R.id.key_control_rl_name));
        Activity editor = forResult(control);
        int req = askedCode;
        fragment(editor, com.dorsario.lock.fragments.SingleEditorFragment.class);
        ((EditText) editor.findViewById(R.id.et_content)).setText("Atelier");
        Phone.click(editor.findViewById(R.id.right_title_bar));
        returnTo(control, req, editor);
        // After the editor returns, the control screen shows the new name straight away.
        assertTrue(Phone.texts(control).contains("Atelier"));
        // The title bar's right button on the control screen deletes the key, after the
        // confirmation below.
        Phone.click(control.findViewById(R.id.right_title_bar));
        Phone.settle(300);
        Phone.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // Waits until the backend has moved the grant to state 2.
        Phone.until(() -> shared.state == 2, 5000);
        // After deleting, the control screen closes itself.
        assertTrue(control.isFinishing());

        // cloud tab: the village and house; a house opens KeyControlHouseFragment with its locks
        Activity cloud = openKeyList(home, 0);
        Phone.settle(1500);
        com.dorsario.lock.key.KeyListRemoteFragment remote = fragment(cloud, com.dorsario.lock.key.KeyListRemoteFragment.class);
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) remote.getListView();
        // One village group holding exactly one house.
        Phone.until(() -> lv.getExpandableListAdapter().getGroupCount() == 1 && lv.getExpandableListAdapter().getChildrenCount(0) == 1, 15000);
        tapChild(remote, "202");
        Activity houseControl = Phone.follow(cloud);
        shown = screen(houseControl);
        assertTrue(shown.toString(), shown.contains("Harbour gate"));
    }

    /** The screen a fragment asked for with startActivityForResult, and how its result goes back. */
    static Intent asked;
    /**
     * Overwritten by every forResult. A test copies it to a local before the next forResult call
     * whose screen must later be answered, as the nested building and room choosers do.
     */
    static int askedCode;

    /**
     * Polls up to ten seconds for the host's next start with a real request code, then launches
     * that screen and lets it settle. Entries skipped on the way are consumed and lost.
     */
    static Activity forResult(Activity host) {
        // plain starts are queued here too (requestCode -1): skip them; wait while a request runs
        org.robolectric.shadows.ShadowActivity.IntentForResult[] got = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        Phone.until(() -> {
            // Drains the host's for-result queue until a usable entry is found or the queue is
            // empty. Entries with a negative code are dropped so the loop goes on past them.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; got[0] == null
                    && (i = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
                got[0] = i.requestCode < 0 ? null : i;
            }
            return got[0] != null;
        }, 10000);
        org.robolectric.shadows.ShadowActivity.IntentForResult ifr = got[0];
        // These are kept in the shared statics so the test can pass the code back to returnTo
        // later.
        asked = ifr.intent;
        askedCode = ifr.requestCode;
        // Also takes one entry off the host's plain started-activity queue, so a later
        // Phone.follow or getNextStartedActivity on the host does not return this same screen
        // again.
        shadowOf(host).getNextStartedActivity();
        Activity next = Phone.launch(asked);
        // The launched screen is given time to build its fragment before the caller looks for its
        // views.
        Phone.settle(1500);
        return next;
    }

    /**
     * Asserts that the child screen has finished, meaning its save or choice really closed it. It
     * then delivers that screen's result code and intent to the host under the given request code.
     * The host must be the activity that asked with that code.
     */
    static void returnTo(Activity host, int requestCode, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(host).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Phone.settle(300);
    }

    /** Taps the entry of a chooser's list that shows this name (once the list has it). */
    static void tapChild(android.support.v4.app.Fragment f, String name) {
        // The fragment must be a pull-to-refresh list fragment whose list is expandable, or the
        // casts throw.
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) ((com.dorsario.lock.fragments.PullToRefreshBaseListFragment) f).getListView();
        Phone.until(() -> {
            android.widget.ExpandableListAdapter a = lv.getExpandableListAdapter();
            // Child rows exist only under expanded groups, so every group is expanded on each
            // poll. Groups added by a late load get expanded too. A null adapter means nothing has
            // loaded yet.
            for (int g = 0; a != null && g < a.getGroupCount(); g++) {
                if (!lv.isGroupExpanded(g)) lv.expandGroup(g);
            }
            return attachedRow(lv, name) != null;
        }, 10000);
        // The row is looked up again by tapRow, which also handles rows without their own click
        // listener.
        tapRow(lv, name);
    }

    @Test
    public void applyForAHouseKey() throws Exception {
        String phone = "13900002001";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.City city = state.addCity("Wuxi", 31.5, 120.3);
        BackendState.Village v = state.addVillage(city, "Taihu Garden", "9 Lake Ave");
        // Only villages with this flag can be applied for without a lock. The refusals test shows
        // a village without it being turned down.
        v.applyWithoutLock = true;
        // The householder phone set here is the one the check screen below asks about.
        BackendState.House flat = state.addHouse(state.addFloor(state.addBuilding(v, "B9"), "F5"), "501", "13812345678");
        Activity home = login(phone);
        com.dorsario.lock.key.KeyApplyFragment.start(home);
        Activity apply = Phone.follow(home);
        Phone.settle(1000);
        android.view.View form = fragment(apply, com.dorsario.lock.key.KeyApplyFragment.class).getView();
        Phone.click(form.findViewById(R.id.apply_rl_city));
        // City, village and room are each chosen on a screen started for a result from the form.
        Activity cities = forResult(apply);
        int req = askedCode;
        tapChild(fragment(cities, com.dorsario.lock.key.ChooseAvailableCityFragment.class), "Wuxi");
        returnTo(apply, req, cities);
        Phone.click(form.findViewById(R.id.apply_rl_village));
        Activity regions = forResult(apply);
        req = askedCode;
        tapChild(fragment(regions, com.dorsario.lock.key.AvailableRegionChooseFragment.class), "Taihu Garden");
        returnTo(apply, req, regions);
        Phone.click(form.findViewById(R.id.apply_rl_room));
        Activity buildings = forResult(apply);
        req = askedCode;
        tapChild(fragment(buildings, com.dorsario.lock.key.AvailableBuildingChooseFragment.class), "B9");
        // The room chooser is started from the building chooser, not from the form. Its result
        // goes to the building chooser first, and the building chooser's result then goes to the
        // form.
        Activity rooms = forResult(buildings);
        int roomReq = askedCode;
        tapChild(fragment(rooms, com.dorsario.lock.key.AvailableRoomChooseFragment.class), "501");
        returnTo(buildings, roomReq, rooms);
        returnTo(apply, req, buildings);
        Phone.click(form.findViewById(R.id.apply_btn_submit));
        // The form shows the chosen room as building, floor and room joined by dashes: B9, F5 and
        // 501 give "B9-F5-501".
        assertTrue(Phone.texts(apply).contains("B9-F5-501"));
        Phone.click(form.findViewById(R.id.apply_btn_submit));
        // The second submit opens the phone check screen for a result.
        Activity check = forResult(apply);
        fragment(check, com.dorsario.lock.key.CheckPhoneFragment.class);
        ((EditText) check.findViewById(R.id.applyNameEt)).setText("Li Lei");
        // the middle four digits of the householder's phone (138 12 [3456] 78): a wrong one is refused
        int[] digits = {R.id.et_1, R.id.et_2, R.id.et_3, R.id.et_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) check.findViewById(digits[i])).setText(String.valueOf("3457".charAt(i)));
        }
        Phone.click(check.findViewById(R.id.halo_button));
        Phone.settle(1500);
        // The refused check leaves no application for this account in the backend.
        assertTrue(state.applications.isEmpty() || state.applications.values().stream().noneMatch(a -> a.accountId.equals(me.id)));
        assertFalse(check.isFinishing());
        ((EditText) check.findViewById(R.id.et_4)).setText("6");
        Phone.click(check.findViewById(R.id.halo_button));
        Phone.until(check::isFinishing, 5000);
        // the application is made: the apply form closes behind it
        returnTo(apply, askedCode, check);
        assertTrue("the apply form closes", apply.isFinishing());
        // The success screen is started by the check screen, not by the form.
        Activity success = Phone.follow(check);
        fragment(success, com.dorsario.lock.key.KeyApplySuccessFragment.class);
        assertTrue(Phone.texts(success).contains(success.getString(R.string.apply_sucess_get_the_my_key)));
        // With the householder's digits matched, the backend adds this account as a resident of
        // the flat straight away.
        assertNotNull(state.residence(me.id, flat.id));

        // my applications: the record of this house
        com.dorsario.lock.key.KeyApplyRecordFragment.launch(home);
        Activity records = Phone.follow(home);
        // Waits until a row shows the audited state text before reading the rows.
        java.util.List<String> rows = applications(records, records.getString(R.string.key_apply_state_audited));
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.contains("Taihu Garden")));
    }

    /** The rows of my applications, once one shows this state (the list loads in the background). */
    static java.util.List<String> applications(Activity records, String state) {
        // Polls until the list has an adapter and one of its rows shows this state text, then
        // reads every row once more.
        android.widget.AbsListView list = fragment(records, com.dorsario.lock.key.KeyApplyRecordFragment.class).getListView();
        Phone.until(() -> list.getAdapter() != null && rowTexts(list).contains(state), 10000);
        return rowTexts(list);
    }

    /** What the rows of a list show, as its adapter binds them. */
    static java.util.List<String> rowTexts(android.widget.AbsListView list) {
        // Each item's view is built by the adapter with no view to reuse, so all items are read,
        // including those not laid out on screen. The list must already have an adapter.
        java.util.List<String> out = new java.util.ArrayList<>();
        android.widget.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            collect(a.getView(i, null, list), out);
        }
        return out;
    }

    /**
     * Adds the non-empty texts of visible TextViews, depth first in child order. A view that is
     * not VISIBLE is skipped with its whole subtree.
     */
    static void collect(android.view.View v, java.util.List<String> out) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A lock paired with this phone earlier (what KeyPairFragment and its onPairSuccess do). */
    static void pairLock(String mac, String name) {
        // Puts a stub lock with this MAC and name in range, then pairs it through the lock library
        // with the stub's factory secret.
        com.dorsario.stubs.lock.LockPeer.place(mac, name);
        // Holds either the pairing result or the boxed error code, so the wait below ends on
        // success and on failure alike.
        java.util.concurrent.atomic.AtomicReference<Object> got = new java.util.concurrent.atomic.AtomicReference<>();
        com.dorsario.lock.library.LockManager.getInstance(RuntimeEnvironment.getApplication()).pairLock(name, mac, "", "", "",
                com.dorsario.stubs.lock.LockModel.FACTORY_SECRET, "", true, new com.dorsario.lock.library.LockCallback() {
                    public void onResponse(com.dorsario.lock.library.LockResult r) {
                        // On success the response is also stored in the app's key list store, as
                        // the pairing screen's success step does.
                        com.dorsario.lock.db.LockKeyDatabase.getInstance().insertRemoteKey((com.dorsario.lock.library.response.PairLockResponse) r);
                        got.set(r);
                    }
                    public void onError(int code) { got.set(code); }
                });
        // Pairing talks to the stub lock through the scanner and can take a while, so the wait
        // runs up to 40 seconds.
        Phone.until(() -> got.get() != null, 40000);
        // On failure the message shows the error code held in got.
        assertTrue("paired: " + got.get(), got.get() instanceof com.dorsario.lock.library.LockResult);
        // Lets the stores and any events raised by the pairing finish before the test goes on.
        Phone.settle(2000);
    }

    /** The SMS code dialog: asks for a code, types a wrong one (refused), then the one the SMS brought. */
    static void passSmsGate(String phone, java.util.function.BooleanSupplier notYet) {
        // Waits for a showing dialog that has the verify button, which is the SMS code dialog.
        Phone.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_verify) != null, 10000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Phone.click(d.findViewById(R.id.btn_verify));
        // the code of this request: the dialog says it was sent once the backend has issued it (an earlier code stays on record)
        String sent = RuntimeEnvironment.getApplication().getString(R.string.sms_send_to_phone, phone);
        Phone.until(() -> sent.equals(((android.widget.TextView) d.findViewById(R.id.tv_message)).getText().toString()), 10000);
        // The backend's latest code for this phone. It is read only after the sent message
        // appears, so an older code kept on record is not picked up.
        String code = state.lastCode("86", phone, "0");
        com.dorsario.component.editText.GridPasswordView grid = d.findViewById(R.id.gpv_passwordType);
        // The wrong code is chosen so that it always differs from the real one: 222222 when the
        // real code is 111111, and 111111 otherwise.
        type(grid, code.equals("111111") ? "222222" : "111111");
        String refused = RuntimeEnvironment.getApplication().getString(R.string.verify_code_error_please_retry);
        Phone.until(() -> refused.equals(((android.widget.TextView) d.findViewById(R.id.tv_message)).getText().toString()), 10000);
        // The caller's check that the gated step has not happened yet, for example that no backup
        // was stored after the refused code.
        assertTrue(notYet.getAsBoolean());
        grid.clearPassword();
        // The grid is cleared first so the real code is not appended after the wrong digits.
        type(grid, code);
    }

    /** Types digits into the password grid one key at a time, as the soft keyboard does. */
    static void type(android.view.ViewGroup grid, String digits) {
        EditText input = null;
        java.util.Deque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.List.of(grid));
        while (input == null) {
            android.view.View v = todo.pop();
            if (v instanceof EditText) input = (EditText) v;
            else if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        // One append per digit, in order.
        for (char c : digits.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    @Test
    public void backUpAndRestoreKeysThroughTheCloud() throws Exception {
        String phone = "13900001701";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        // Removes stub locks placed by earlier tests and makes the scanner forget them, the same
        // steps noLocksAround takes.
        for (String mac : com.dorsario.stubs.lock.LockPeer.removeAll()) {
            com.dorsario.lock.library.scan.BluetoothScanner.getInstance(RuntimeEnvironment.getApplication()).removeDevice(mac);
        }
        Activity home = login(phone);
        pairLock("8C:DE:52:00:17:01", "0#0001A100001701");
        pairLock("8C:DE:52:00:17:02", "0#0001A100001702");
        com.dorsario.lock.library.db.KeyDatabase keys = com.dorsario.lock.library.db.KeyDatabase.getInstance(home);
        assertNotNull(keys.findById("8C:DE:52:00:17:01"));

        KeyManageFragment.openKeyList(home);
        Activity page = Phone.follow(home);
        // The list shows each lock under a shortened form of the name it was paired with.
        Phone.until(() -> Phone.texts(page).containsAll(java.util.Arrays.asList("0#001701", "0#001702")), 10000);
        tap(fragment(page, KeyManageFragment.class).getView(), page.getString(R.string.key_synchronize_title));
        // The sync page is started with a plain start. It is built here with an activity
        // controller so the test can drive it to destroy at the end.
        Intent toSync = shadowOf(page).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> syncPage = org.robolectric.Robolectric.buildActivity(
                Class.forName(toSync.getComponent().getClassName()).asSubclass(Activity.class), toSync).setup();
        Activity sync = syncPage.get();
        Phone.settle(1000);
        Phone.click(fragment(sync, com.dorsario.lock.key.KeyUploadFragment.class).getView().findViewById(R.id.btn_upload));
        Phone.settle(1000);
        // Until the right SMS code is typed, the account has no backup on record.
        passSmsGate(phone, () -> me.keyBackup == null);
        Phone.settle(3000);
        Phone.until(() -> me.keyBackup != null, 10000);

        // a new phone: the local keys are gone; the download tab brings them back
        for (String mac : new String[]{"8C:DE:52:00:17:01", "8C:DE:52:00:17:02"}) {
            keys.deleteById(mac);
            com.dorsario.lock.db.LockKeyDatabase.getInstance().deleteKeysByMac(mac);
        }
        // The download tab sits on the same pager, so the pager is drawn until it has scrolled
        // there.
        showTab(sync, sync.getString(R.string.key_synchronize_download));
        java.util.concurrent.atomic.AtomicBoolean downloaded = new java.util.concurrent.atomic.AtomicBoolean();
        // The test listens for the KeyErrorResult event on the bus as its sign that the download
        // step has ended.
        rx.Subscription done = com.dorsario.baselib.event.EventBusHelper.getInstance()
                .toObservable(com.dorsario.lock.key.results.KeyErrorResult.class).subscribe(e -> downloaded.set(true));
        Phone.click(fragment(sync, com.dorsario.lock.key.KeyDownloadFragment.class).getView().findViewById(R.id.btn_download));
        Phone.settle(1000);
        passSmsGate(phone, () -> keys.findById("8C:DE:52:00:17:01") == null);
        // Both keys must be back in the library store, and the event must have been seen.
        Phone.until(() -> downloaded.get() && keys.findById("8C:DE:52:00:17:01") != null && keys.findById("8C:DE:52:00:17:02") != null, 10000);
        // Unsubscribes so the listener does not outlive this test's bus.
        done.unsubscribe();
        // the page left while its downloading dialog still shows: nothing of it is shown later
        syncPage.pause().stop().destroy();
        // Lets any work still queued by the destroyed page run before the test ends.
        Phone.settle(3000);
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    static String toast() {
        // The app's toasts carry their own view, so the text is read from the message view inside
        // it. The result is null when no toast has been shown.
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** No lock of an earlier test is in radio range or remembered by the scanner. */
    static void noLocksAround() {
        // removeAll returns the MACs of the stub locks it removed, and each one is then dropped
        // from the scanner.
        for (String mac : com.dorsario.stubs.lock.LockPeer.removeAll()) {
            com.dorsario.lock.library.scan.BluetoothScanner.getInstance(RuntimeEnvironment.getApplication()).removeDevice(mac);
        }
    }

    /** The row of the local key list that shows this name, or -1. */
    static int row(com.dorsario.lock.key.KeyListLocalFragment local, String name) {
        // Returns the adapter position of the first key with exactly this name, or -1. A list with
        // no adapter yet also gives -1, so this is safe to poll.
        android.widget.ListAdapter keys = local.getListAdapter();
        for (int i = 0; keys != null && i < keys.getCount(); i++) {
            if (name.equals(((com.dorsario.lock.key.bean.KeyBean) keys.getItem(i)).name)) return i;
        }
        return -1;
    }

    @Test
    public void manageOnePairedKey() throws Exception {
        String phone = "13900001901";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.Account friend = state.addAccount("86", "13900001902", "secret88");
        // The share records should show this name for the friend.
        friend.name = "Mei";
        noLocksAround();
        Activity home = login(phone);
        String mac = "8C:DE:52:00:19:01";
        pairLock(mac, "0#0001A100001901");
        com.dorsario.lock.db.LockKeyDatabase keyList = com.dorsario.lock.db.LockKeyDatabase.getInstance();
        com.dorsario.lock.library.db.KeyDatabase locks = com.dorsario.lock.library.db.KeyDatabase.getInstance(home);
        // The app's key list store files the paired key under an id. The shortcut and the
        // hand-made share below use that id as the lock code.
        String lockCode = keyList.findTerminusKeyByMac(mac).id;
        // a permanent share made from this key earlier: the server files it under the key's LockCode (what KeyShareFragment sends)
        BackendState.Grant mine = new BackendState.Grant();
        mine.id = state.newId();
        mine.kind = "local";
        mine.lockCode = lockCode;
        mine.mac = mac;
        mine.fromId = mine.toId = me.id;
        mine.toPhone = phone;
        mine.alias = "Den";
        state.grants.put(mine.id, mine);
        // A permanent grant carries 0 for both its start and end times.
        state.addGrant(mine, friend, "permanent", 0, 0);

        Activity list = openKeyList(home, 1);
        com.dorsario.lock.key.KeyListLocalFragment local = fragment(list, com.dorsario.lock.key.KeyListLocalFragment.class);
        // The local list shows the paired key under its shortened name.
        Phone.until(() -> row(local, "0#001901") >= 0, 15000);
        tapRow((android.widget.AbsListView) local.getListView(), "0#001901");
        Activity control = Phone.follow(list);
        Phone.settle(500);
        fragment(control, com.dorsario.lock.key.KeyControlFragment.class);

        // its QR code names the lock for pairing
        Phone.click(control.findViewById(R.id.key_control_ll_qrcode));
        Activity qr = Phone.follow(control);
        // Waits until the QR image holds a bitmap, so the code has been drawn.
        Phone.until(() -> ((android.widget.ImageView) qr.findViewById(R.id.iv_key_qrcode)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000);
        // At least 200 dp wide. On this xhdpi screen the density is 2, so at least 400 pixels.
        assertTrue("big enough to scan", Phone.shown(qr.findViewById(R.id.iv_key_qrcode)).getWidth() >= 200 * qr.getResources().getDisplayMetrics().density);
        // Decodes the QR code from the drawn image; the link must be a pairing link for this
        // lock's MAC.
        android.net.Uri link = android.net.Uri.parse(ShareSteps.scanQr(qr, R.id.iv_key_qrcode));
        assertEquals("pair_lock", link.getHost());
        assertEquals(mac, link.getQueryParameter("mac"));

        // a home-screen shortcut that opens this key
        Phone.click(control.findViewById(R.id.key_control_ll_create_launcher));
        // Takes the last install-shortcut broadcast. get throws if the button sent none.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals("0#001901", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's intent opens the key by its lock code.
        assertEquals(lockCode, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("key_id"));
        assertEquals(control.getString(R.string.key_hint_create_launcher_success), toast());

        // rename: both key stores keep the new name
        Phone.click(control.findViewById(R.id.key_control_ll_update_name));
        Activity editor = forResult(control);
        int req = askedCode;
        ((EditText) editor.findViewById(R.id.et_content)).setText("Study");
        Phone.click(editor.findViewById(R.id.right_title_bar));
        returnTo(control, req, editor);
        // The rename reaches the app's key list store and the library store alike.
        assertEquals("Study", keyList.findTerminusKeyByMac(mac).name);
        assertEquals("Study", locks.findById(mac).getName());
        assertTrue(Phone.texts(control).contains("Study"));

        // the share records of this key list the earlier share
        assertEquals(android.view.View.VISIBLE, control.findViewById(R.id.key_control_ll_share_record).getVisibility());
        Phone.click(control.findViewById(R.id.key_control_ll_share_record));
        Activity records = Phone.follow(control);
        Phone.settle(500);
        com.dorsario.lock.key.KeyShareRecordForeverFragment forever = fragment(records, com.dorsario.lock.key.KeyShareRecordForeverFragment.class);
        // Waits for the records list to load and for a row to show the friend's name.
        Phone.until(() -> forever.getListView().getAdapter() != null && rowTexts(forever.getListView()).toString().contains("Mei"), 10000);

        // delete: gone from both stores, the screen closes
        Phone.click(control.findViewById(R.id.right_title_bar));
        Phone.settle(300);
        Phone.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Phone.settle(300);
        assertTrue(control.isFinishing());
        // After deleting, neither store still holds the key.
        assertNull(keyList.findTerminusKeyByMac(mac));
        assertNull(locks.findById(mac));
    }

    @Test
    public void applyThroughTheApplyPagesBySearch() throws Exception {
        String phone = "13900002002";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.City city = state.addCity("Yangzhou", 32.4, 119.4);
        BackendState.Village v = state.addVillage(city, "Canal Court", "5 Slender Lake Rd");
        v.applyWithoutLock = true;
        // A second village that can also be applied for, so the search below must filter by name
        // rather than list every village.
        state.addVillage(city, "Hill Garden", "7 Slope St").applyWithoutLock = true;
        // This house has no householder phone on record.
        BackendState.House flat = state.addHouse(state.addFloor(state.addBuilding(v, "C2"), "F1"), "12", null);
        ShareSteps.phoneBluetooth();
        Activity home = login(phone);
        com.dorsario.lock.key.KeyApplyMainFragment.start(home);
        Activity main = Phone.follow(home);
        Phone.settle(1000);
        // The apply main screen's public tab leads to the same apply form.
        android.view.View pub = fragment(main, com.dorsario.lock.key.KeyApplyPublicFragment.class).getView();
        Phone.click(pub.findViewById(R.id.btn_apply_public_key));
        Activity apply = Phone.follow(main);
        Phone.settle(1000);
        android.view.View form = fragment(apply, com.dorsario.lock.key.KeyApplyFragment.class).getView();
        Phone.click(form.findViewById(R.id.apply_rl_city));
        Activity cities = forResult(apply);
        int req = askedCode;
        tapChild(fragment(cities, com.dorsario.lock.key.ChooseAvailableCityFragment.class), "Yangzhou");
        returnTo(apply, req, cities);

        // the village is found by searching its name from the village chooser
        Phone.click(form.findViewById(R.id.apply_rl_village));
        Activity regions = forResult(apply);
        req = askedCode;
        // The village chooser's title-bar button opens the search screen for a result.
        Phone.click(regions.findViewById(R.id.right_title_bar));
        Activity search = forResult(regions);
        int searchReq = askedCode;
        ((EditText) search.findViewById(R.id.search_content)).setText("canal");
        Phone.click(search.findViewById(R.id.search_tv));
        com.dorsario.lock.key.SearchRegionFragment found = fragment(search, com.dorsario.lock.key.SearchRegionFragment.class);
        android.widget.ExpandableListView hits = (android.widget.ExpandableListView) found.getListView();
        // The lower-case query "canal" finds only "Canal Court": one group holding one child.
        Phone.until(() -> hits.getExpandableListAdapter() != null && hits.getExpandableListAdapter().getGroupCount() == 1
                && hits.getExpandableListAdapter().getChildrenCount(0) == 1, 10000);
        tapChild(found, "Canal Court");
        // The search result goes to the village chooser, and the chooser's result then goes to the
        // form.
        returnTo(regions, searchReq, search);
        returnTo(apply, req, regions);
        assertTrue(Phone.texts(apply).contains("Canal Court"));

        Phone.click(form.findViewById(R.id.apply_rl_room));
        Activity buildings = forResult(apply);
        req = askedCode;
        tapChild(fragment(buildings, com.dorsario.lock.key.AvailableBuildingChooseFragment.class), "C2");
        Activity rooms = forResult(buildings);
        int roomReq = askedCode;
        tapChild(fragment(rooms, com.dorsario.lock.key.AvailableRoomChooseFragment.class), "12");
        returnTo(buildings, roomReq, rooms);
        returnTo(apply, req, buildings);
        Phone.click(form.findViewById(R.id.apply_btn_submit));
        Activity check = forResult(apply);
        // no householder phone on record: only a name is asked for, and the application waits for review
        assertEquals(android.view.View.GONE, check.findViewById(R.id.phone_layout).getVisibility());
        // The submit button stays disabled until a name is typed.
        assertFalse(check.findViewById(R.id.halo_button).isEnabled());
        ((EditText) check.findViewById(R.id.applyNameEt)).setText("Han Mei");
        assertTrue(check.findViewById(R.id.halo_button).isEnabled());
        Phone.click(check.findViewById(R.id.halo_button));
        Phone.until(check::isFinishing, 5000);
        Activity success = Phone.follow(check);
        // The success screen says the application awaits review.
        assertTrue(Phone.texts(success).contains(success.getString(R.string.audit_need_3_5_working_days)));
        BackendState.Application application = state.applications.values().stream()
                .filter(a -> a.accountId.equals(me.id)).findFirst().get();
        assertEquals(flat.id, application.houseId);
        assertEquals("Han Mei", application.name);
        // No residence is made while the application waits for review.
        assertNull(state.residence(me.id, flat.id));

        // my applications, from the public tab: under review
        Phone.click(pub.findViewById(R.id.tv_apply_record));
        Activity records = Phone.follow(main);
        // Waits for the under-review state text rather than the audited one.
        java.util.List<String> rows = applications(records, records.getString(R.string.key_apply_state_audit));
        assertTrue(rows.toString(), rows.contains("Canal Court"));

        // the personal tab leads to pairing a nearby lock
        showTab(main, main.getString(R.string.key_list_tab_local));
        Phone.click(fragment(main, com.dorsario.lock.key.KeyApplyPersonalFragment.class).getView().findViewById(R.id.btn_pair_bt));
        // The pairing button starts a host activity that names the nearby-lock fragment in its
        // extra.
        assertEquals(com.dorsario.lock.key.KeyNearbyFragment.class, shadowOf(main).getNextStartedActivity().getSerializableExtra("extra.fragcls"));
    }

    @Test
    public void keyManagementRefusals() throws Exception {
        String phone = "13900001502";
        BackendState.Account me = state.addAccount("86", phone, "secret88");
        BackendState.House house = state.addHouse(state.addFloor(state.addBuilding(state.addVillage(
                state.addCity("Jiaxing", 30.7, 120.7), "South Lake", "8 Lake St"), "B5"), "F1"), "105", "13800000005");
        state.addHouseLock(house, "AA:BB:CC:00:15:05", cipher("AA:BB:CC:00:15:05", "555555"), "Side gate");
        BackendState.Residence res = state.addResidence(me, house, false, 0);
        Activity home = login(phone);
        String mac = "8C:DE:52:00:15:06";
        ShareSteps.pairedLock(mac); // paired earlier, as "Door"
        com.dorsario.lock.db.LockKeyDatabase.getInstance().insertRemoteKey(
                com.dorsario.lock.library.db.KeyDatabase.getInstance(home).findById(mac));
        // Three spaces: the editors must treat this name as empty.
        String blank = "   ";

        // a house key's name (KeysNameEditorFragment)
        KeyManageFragment.openKeyList(home);
        Activity page = Phone.follow(home);
        Phone.until(() -> Phone.texts(page).contains("Side gate"), 15000);
        // hiding a key needs the network
        org.robolectric.shadows.ShadowConnectivityManager net = shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo online = ((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the app counts as offline.
        net.setActiveNetworkInfo(null);
        tap(fragment(page, KeyManageFragment.class).getView(), "Side gate");
        option(page.getString(R.string.hide_key));
        // Hiding is refused with a toast, before any request reaches the backend.
        assertEquals(page.getString(R.string.network_is_not_available_please_try_again_later), toast());
        net.setActiveNetworkInfo(online);
        // The refused hide leaves the resident's hidden list empty.
        assertTrue(res.hiddenLocks.isEmpty());

        tap(fragment(page, KeyManageFragment.class).getView(), "Side gate");
        option(page.getString(R.string.modify_name));
        // The house key's name editor is started for a result, so forResult can take it.
        Activity editor = forResult(page);
        ((EditText) editor.findViewById(R.id.et_content)).setText(blank);
        Phone.click(editor.findViewById(R.id.right_title_bar));
        // The toast's hint is formatted with a fixed field label.
        assertEquals(page.getString(R.string.common_empty_hint, "\u7f16\u8f91\u94a5\u5319\u540d\u79f0"), toast());
        // The editor stays open after the refusal.
        assertFalse(editor.isFinishing());

        // a paired lock's name (SingleEditorFragment from KeyControlFragment): refused, and cut to 10 characters
        Activity list = openKeyList(home, 1);
        com.dorsario.lock.key.KeyListLocalFragment local = fragment(list, com.dorsario.lock.key.KeyListLocalFragment.class);
        Phone.until(() -> row(local, "Door") >= 0, 15000);
        tapRow((android.widget.AbsListView) local.getListView(), "Door");
        Activity control = Phone.follow(list);
        Phone.settle(500);
        Phone.click(control.findViewById(R.id.key_control_ll_update_name));
        Activity single = forResult(control);
        int req = askedCode;
        ((EditText) single.findViewById(R.id.et_content)).setText(blank);
        Phone.click(single.findViewById(R.id.right_title_bar));
        // The paired lock's editor uses the key menu's name label in its empty-name hint.
        assertEquals(page.getString(R.string.common_empty_hint, page.getString(R.string.key_menu_name)), toast());
        assertFalse(single.isFinishing());
        ((EditText) single.findViewById(R.id.et_content)).setText("Back garden door");
        Phone.click(single.findViewById(R.id.right_title_bar));
        returnTo(control, req, single);
        // The saved name keeps the first 10 characters: "Back garden door" becomes "Back garde".
        assertEquals("Back garde", com.dorsario.lock.db.LockKeyDatabase.getInstance().findTerminusKeyByMac(mac).name);
    }

    @Test
    public void theApplyFormTakesItsChoicesInOrder() throws Exception {
        String phone = "13900002003";
        state.addAccount("86", phone, "secret88");
        BackendState.City city = state.addCity("Shaoxing", 30.0, 120.6);
        // A second city, used later to show that changing the city clears the village.
        state.addCity("Huzhou", 30.9, 120.1);
        state.addVillage(city, "Bridge Lane", "1 Bridge Ln"); // applying here needs a lock
        BackendState.Village yard = state.addVillage(city, "Wine Yard", "3 Yard Rd");
        yard.applyWithoutLock = true;
        Activity home = login(phone);
        com.dorsario.lock.key.KeyApplyFragment.start(home);
        Activity apply = Phone.follow(home);
        Phone.settle(1000);
        android.view.View form = fragment(apply, com.dorsario.lock.key.KeyApplyFragment.class).getView();
        // The placeholder texts the form shows while no city or village is chosen.
        String noCity = apply.getString(R.string.life_default_city);
        String noVillage = apply.getString(R.string.select_cell);
        assertTrue(Phone.texts(apply).containsAll(java.util.Arrays.asList(noCity, noVillage)));

        // a village or room before a city: the city is asked for, nothing opens
        Phone.click(form.findViewById(R.id.apply_rl_village));
        // Both the village and the room ask for a city first, by showing the no-city text as a
        // toast.
        assertEquals(noCity, toast());
        Phone.click(form.findViewById(R.id.apply_rl_room));
        assertEquals(noCity, toast());
        // Neither refused tap started any screen.
        assertNull(shadowOf(apply).getNextStartedActivity());

        chooseCity(apply, form, "Shaoxing");
        Phone.click(form.findViewById(R.id.apply_rl_room));
        // With a city chosen, the room still needs a village first.
        assertEquals(noVillage, toast());

        // a village that needs a lock is not offered; an empty search is refused
        Phone.click(form.findViewById(R.id.apply_rl_village));
        Activity regions = forResult(apply);
        int req = askedCode;
        com.dorsario.lock.key.AvailableRegionChooseFragment chooser = fragment(regions, com.dorsario.lock.key.AvailableRegionChooseFragment.class);
        tapChild(chooser, "Bridge Lane");
        // The village that needs a lock is refused with a toast, and its chooser stays open.
        assertEquals(apply.getString(R.string.not_support), toast());
        assertFalse(regions.isFinishing());
        Phone.click(regions.findViewById(R.id.right_title_bar));
        Activity search = forResult(regions);
        Phone.click(search.findViewById(R.id.search_tv));
        // Searching with an empty query is refused with a toast.
        assertEquals(apply.getString(R.string.input_cell_name_serch), toast());
        // The test goes back to the chooser, still open under the search screen, and picks the
        // village that can be applied for there.
        tapChild(chooser, "Wine Yard");
        returnTo(apply, req, regions);
        assertTrue(Phone.texts(apply).contains("Wine Yard"));

        // the same city again keeps the village; another city clears it
        chooseCity(apply, form, "Shaoxing");
        // Choosing the same city again keeps the chosen village.
        assertTrue(Phone.texts(apply).contains("Wine Yard"));
        chooseCity(apply, form, "Huzhou");
        // Choosing a different city puts back the village placeholder.
        assertTrue(Phone.texts(apply).contains(noVillage));
        assertFalse(Phone.texts(apply).contains("Wine Yard"));
        // With no village chosen, submit stays disabled.
        assertFalse(form.findViewById(R.id.apply_btn_submit).isEnabled());
    }

    /**
     * Opens the city chooser from the form, picks the named city, hands the chooser's result back
     * and checks that the form shows the name.
     */
    static void chooseCity(Activity apply, android.view.View form, String name) {
        Phone.click(form.findViewById(R.id.apply_rl_city));
        Activity cities = forResult(apply);
        int req = askedCode;
        tapChild(fragment(cities, com.dorsario.lock.key.ChooseAvailableCityFragment.class), name);
        returnTo(apply, req, cities);
        assertTrue(Phone.texts(apply).contains(name));
    }
}
