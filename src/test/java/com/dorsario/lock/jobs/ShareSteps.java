/*
 * Helpers for the share tests that drive the app under Robolectric. One group seeds the backend
 * held by TestServer with accounts, houses and paired locks, and signs in through the real login
 * API. Another group starts and follows activities. A third walks a screen's view tree depth-first
 * to find, read, tap, touch or swipe lists, rows, dialogs, toasts and tabs. Most actions end with
 * Phone.settle so the app's queued work runs before the caller checks anything. The host activity
 * and the phone-number counter are static, so they are shared by every test in the run.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.key.KeyListFragment;
import com.dorsario.lock.key.KeyListRemoteFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Md5Utils;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.backend.BackendState.Account;

import com.dorsario.stubs.lock.LockPeer;

import android.bluetooth.BluetoothAdapter;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps the share tests share: accounts on the backend stand-in, signing in and out, screens. */
final class ShareSteps {

    /**
     * Counter behind newAccount's phone numbers. It is seeded from System.nanoTime so numbers also
     * differ between runs, and it is atomic so parallel callers never get the same value.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private ShareSteps() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static BackendState state() {
        return TestServer.get().state;
    }

    /** A new account with a phone number no other test uses. */
    static Account newAccount() {
        // The counter is reduced to eight digits and zero-padded. Worked example: a seed of 4242
        // makes the next call yield 4243, which becomes "00004243", giving "13700004243".
        String phone = "137" + String.format("%08d", NEXT.incrementAndGet() % 100000000);
        // The password given here is the one signIn hashes, so the two must stay equal.
        return state().addAccount("86", phone, "secret12");
    }

    /** Signs in as the login screen does: /V2/User/Login, then the session and user row saved. */
    static void signIn(Account a) {
        // The old session is cleared first so a previous user's token cannot leak into this login.
        AppPreferences.clearLoginSession(app());
        ApiResponse<LoginBean> r = ServiceManager.getInstance().getApiService()
                .login(a.phone, Md5Utils.md5Hex("secret12"), "86", "").toBlocking().first();
        // A non-zero errorCode fails the test, with the server's message as the failure text.
        assertEquals(r.message, 0, r.errorCode);
        AppPreferences.setAccessToken(app(), r.data.token);
        AppPreferences.setUserId(app(), r.data.id);
        DaoManager.getInstance(app()).getUserDao().insertOrReplace(MessageDbHelper.toDBUser(r.data));
        // Posting LoginSuccessEvent lets the app's subscribers react as they would after a real
        // login. The settle gives them time to run.
        EventBusHelper.getInstance().post(new LoginSuccessEvent(r.data));
        Phone.settle(500);
    }

    /** A lock this phone paired over Bluetooth, as the pairing stores it in KeyDatabase. */
    static void pairedLock(String mac) {
        // Bluetooth must be on, with an address, before the key is stored.
        phoneBluetooth();
        PairLockResponse lock = new PairLockResponse("");
        lock.setAddress(mac);
        // The chip id is the MAC without colons; for example "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF".
        lock.setChipId(mac.replace(":", ""));
        lock.setUuid("0123456789ABCDEF0123456789ABCDEF");
        lock.setSecret("246813");
        lock.setImpowerId("012612141500");
        lock.setIsAdmin("01");
        lock.setCategory("0");
        lock.setMacAddressIndex("000001");
        // The key is stored under the name "Door", which is the label key lists show.
        KeyDatabase.getInstance(app()).insertKey("Door", lock);
    }

    /** Bluetooth on, with the address a phone reports (Robolectric's adapter has none). */
    static void phoneBluetooth() {
        LockPeer.enableBluetooth();
        // Robolectric's default adapter is reached through its shadow to set the address.
        ShadowBluetoothAdapter shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        shadow.setAddress("02:00:00:00:00:00");
    }

    /** The next activity the app starts from this one, started and given time to load. */
    static Activity next(Activity from) {
        // Phone.follow may return null when nothing was started. Only a started activity gets the
        // settle.
        Activity a = Phone.follow(from);
        if (a != null) {
            Phone.settle(300);
        }
        return a;
    }

    /** Starts the activity the app asked the application context for. */
    static Activity started() {
        // getNextStartedActivity takes the intent off the application's queue, so each intent is
        // launched only once.
        Activity a = Phone.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Phone.settle(300);
        return a;
    }

    /** A screen of the phone to start the app's screens from (their starters need an activity). */
    static Activity host() {
        // The cached host is rebuilt when it is finishing or belongs to an older application.
        // Robolectric gives each test a new application, so an activity left over from an earlier
        // test fails the last check.
        if (host == null || host.isFinishing() || host.getApplication() != RuntimeEnvironment.getApplication()) {
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return host;
    }

    /**
     * Cached across calls to host(), which checks that it still belongs to the current
     * application.
     */
    private static Activity host;

    /** Reads the QR code an image view shows, as a camera pointed at it would. */
    static String scanQr(Activity a, int id) throws Exception {
        // Throws ClassCastException unless the view with this id is an ImageView holding a
        // BitmapDrawable.
        Bitmap bm = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] px = new int[w * h];
        // Copies the pixels row by row (stride w) into ARGB ints, the format RGBLuminanceSource
        // expects.
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // the image is a drawn code, not a photo: read it as a pure barcode
        java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.DecodeHintType.class);
        hints.put(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // decode throws when it finds no QR code, so an image without a code fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints)
                .getText();
    }

    /** Taps row n of the first list a screen shows. */
    static void clickRow(Activity a, int n) {
        clickRow(a.getWindow().getDecorView(), n);
    }

    /** Taps row n of the first list shown under root, as the list shows it. */
    static void clickRow(View root, int n) {
        AbsListView list = listOf(root);
        View row = rowView(root, n);
        // The position comes from the list itself, so header rows are already counted in it. The
        // item id is the one the adapter gives for that position.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        Phone.settle(300);
    }

    /** Taps the middle of row n of the first list shown under root with a finger (down, up). */
    static void touchRow(View root, int n) {
        AbsListView list = listOf(root);
        View row = rowView(root, n);
        // Start and end x are equal, so drag skips every move and sends only down then up: a tap.
        drag(list, row, 0.5f, 0.5f);
    }

    /** Swipes row n of the first list shown under root to the left, opening its back view. */
    static View swipeRow(View root, int n) {
        AbsListView list = listOf(root);
        View row = rowView(root, n);
        // Runs from 90% to 10% of the list width. The row is returned so the caller can look
        // inside its opened back view.
        drag(list, row, 0.9f, 0.1f);
        return row;
    }

    /**
     * Sends a down event, up to five evenly spaced moves 10 ms apart, and an up event at 60 ms,
     * all at the row's vertical middle. Worked example: on a 720 px wide list going from 0.9 to
     * 0.1, x runs 648, 532.8, 417.6, 302.4, 187.2, 72.
     */
    private static void drag(AbsListView list, View row, float fromX, float toX) {
        float y = row.getTop() + row.getHeight() / 2f;
        float x0 = list.getWidth() * fromX;
        float x1 = list.getWidth() * toX;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5 && x1 != x0; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        // The longer settle lets swipe or click handlers and their animations finish.
        Phone.settle(500);
    }

    /** The texts of the rows of the first list a screen shows, as its adapter makes them. */
    static String rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    /**
     * Each row becomes one line holding the List.toString of its texts, for example "[Door,
     * Open]". With no list on screen the result is empty.
     */
    static String rows(View root) {
        AbsListView list = listOf(root);
        StringBuilder b = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row from the adapter for every position, so rows scrolled out of
            // sight are included too. Rows the adapter returns as null add no line, which shifts
            // the line numbers that rowWith counts.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) {
                List<String> texts = new java.util.ArrayList<>();
                collectTexts(row, texts);
                b.append(texts).append('\n');
            }
        }
        return b.toString();
    }

    /**
     * Collects non-empty TextView texts in pre-order, so they come out in layout order. Buttons
     * and EditTexts count, since they are TextViews.
     */
    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The view with this id in row n of the first list shown under root, as its adapter makes the row now (null: no such row). */
    static View rowPart(View root, int n, int id) {
        AbsListView list = listOf(root);
        // Header views are skipped, so n counts data rows only. For example, with one header, n =
        // 0 means adapter position 1.
        int pos = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Returns null when no list is shown or the position lies past the adapter's count. The
        // row is built fresh, so it reflects adapter data, not the view currently on screen.
        return list == null || pos >= list.getAdapter().getCount() ? null : list.getAdapter().getView(pos, null, list).findViewById(id);
    }

    /** Row n of the first list shown under root, as the list shows it (scrolled into sight). */
    static View rowView(View root, int n) {
        AbsListView list = Phone.shown(listOf(root));
        int pos = n + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Rows outside the visible range are brought in with setSelection. The settle lets the
        // list lay them out again.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            Phone.settle(100);
        }
        // Children are indexed from the first visible position. For example, with pos 7 and first
        // visible 5, this is child 2.
        return Phone.shown(list.getChildAt(pos - list.getFirstVisiblePosition()));
    }

    /** The first list on screen that has rows to show (an adapter). */
    static AbsListView listOf(View v) {
        // Lists that are hidden, or that have no adapter yet, are passed over; the search then
        // continues into children depth-first.
        if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getAdapter() != null) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView found = listOf(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first shown view of type cls, the parent checked before its
     * children; null when none is found.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a screen in the title-bar host the way the app's own launch methods do. */
    static Activity open(Class<? extends Fragment> screen, String title, String key, Parcelable value) {
        Bundle args = new Bundle();
        args.putParcelable(key, value);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        Activity a = Phone.launch(TitleBarFragmentActivity.createIntent(app(), title, args, screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Phone.settle(300);
        return a;
    }

    static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        // Fails with the names of the fragment and the activity, rather than returning null to the
        // caller.
        T f = KeyJobsTest.find(((FragmentActivity) a).getSupportFragmentManager(), cls);
        if (f != null) {
            return f;
        }
        throw new AssertionError(cls.getSimpleName() + " not shown in " + a.getClass().getSimpleName());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view with this id that listens for taps (list rows may repeat an id), once the screen has it. */
    static void tap(Activity a, int id) {
        View[] v = new View[1];
        try {
            // The one-element array lets the lambda hand back the view it found. Phone.until keeps
            // retrying, with 5000 as its limit, while the screen builds the view.
            Phone.until(() -> (v[0] = clickable(a.getWindow().getDecorView(), id)) != null, 5000);
        } catch (AssertionError e) {
            // The timeout is rethrown with the id's resource name, so the failure says which view
            // was missing.
            throw new AssertionError("nothing to tap with id " + a.getResources().getResourceEntryName(id));
        }
        Phone.click(v[0]);
        Phone.settle(300);
    }



    private static View clickable(View v, int id) {
        // Views that share the id but have no click listener are skipped; this is why a tap does
        // not land on a repeated id in a list row.
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast, the app's own toast view included. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // Toasts with their own view keep the text in android.R.id.message. The shadow's text is
        // the fallback for plain toasts.
        if (t.getView() != null) {
            TextView msg = t.getView().findViewById(android.R.id.message);
            if (msg != null) {
                return msg.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean shows(Activity a, String text) {
        // Substring match against every text Phone.texts gathers from the screen.
        List<String> texts = Phone.texts(a);
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A house with one lock in a village of its own, where the account lives (admin: the householder). */
    static BackendState.House houseOf(Account a, boolean admin, String authType, String lock, String mac) {
        BackendState s = state();
        // The village name contains the account's phone, so each account's village is distinct.
        BackendState.Village v = s.addVillage(s.addCity("Suzhou", 31.3, 120.6), "Lakeside " + a.phone, "1 Lake Rd");
        BackendState.House h = s.addHouse(s.addFloor(s.addBuilding(v, "B1"), "F1"), "101", null);
        // The lock is stored with KeyJobsTest.cipher applied to its MAC and a fixed code.
        s.addHouseLock(h, mac, KeyJobsTest.cipher(mac, "135790"), lock);
        // authType is set on the residence that addResidence returns, after it is added.
        s.addResidence(a, h, admin, 0).authType = authType;
        return h;
    }

    /** The settings of the signed-in user's one house, reached as a user does: key list, cloud tab, the house. */
    static Activity houseControl() {
        Bundle args = new Bundle();
        args.putInt("key_kind", 0);
        args.putBoolean("key_kind_need_login", true);
        // The key-list screen is opened from the host activity, as the app does when the user
        // opens it.
        host().startActivity(TitleBarFragmentActivity.createIntent(host(), host().getString(R.string.key_list_title),
                args, KeyListFragment.class));
        Activity list = next(host());
        KeyListRemoteFragment remote = fragment(list, KeyListRemoteFragment.class);
        ExpandableListView lv = (ExpandableListView) remote.getListView();
        // Waits, with 15000 as its limit, for exactly one group holding one child, which is the
        // single house houseOf creates. Any other shape times out.
        Phone.until(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 1
                && lv.getExpandableListAdapter().getChildrenCount(0) == 1, 15000);
        // Calls the fragment's child-click handler directly, with no row view, for group 0 child
        // 0.
        remote.onChildClick(lv, null, 0, 0, 0);
        return next(list);
    }

    /** Types the texts into the views with this id, one each, top to bottom (repeated form rows). */
    static void typeRows(Activity a, int id, String... texts) {
        List<EditText> rows = new java.util.ArrayList<>();
        // Matching EditTexts are gathered in layout order.
        withId(a.getWindow().getDecorView(), id, rows);
        for (int i = 0; i < texts.length; i++) {
            // The i-th text goes to the i-th field. Passing more texts than there are fields
            // throws IndexOutOfBoundsException, and extra fields are left unchanged.
            rows.get(i).setText(texts[i]);
        }
    }

    private static void withId(View v, int id, List<EditText> out) {
        if (v.getId() == id && v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                withId(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The items of the list dialog on screen; pick >= 0 taps that one. */
    static String listDialog(int pick) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(android.R.id.list);
        StringBuilder b = new StringBuilder();
        View picked = null;
        // Only rows currently laid out are read, so the returned text lists just the visible
        // items.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            b.append(title.getText()).append('\n');
            // The child index is mapped to its adapter position, so pick counts from the top of
            // the whole list. A negative pick never matches, so nothing is tapped.
            if (list.getFirstVisiblePosition() + i == pick) {
                picked = title;
            }
        }
        if (picked != null) {
            Phone.click(picked);
        }
        Phone.settle(300);
        return b.toString();
    }

    /** Taps tab n of the screen's tab bar and waits until the pager shows that page. */
    static void showTab(Activity a, int pagerId, int n) {
        android.support.v4.view.ViewPager pager = a.findViewById(pagerId);
        // the tab bar gives its tabs the ids 0xFFFF00 + n
        Phone.click(a.findViewById(R.id.pagerindicator).findViewById(0xFFFF00 + n));
        // the pager scrolls as the screen draws its frames, which Robolectric does not do by itself
        View screen = a.getWindow().getDecorView();
        // The canvas is backed by a bitmap the size of the screen and is reused on every poll.
        android.graphics.Canvas frame = new android.graphics.Canvas(
                Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Phone.until(() -> {
            screen.draw(frame);
            // Each draw advances the pager's scroll. The wait ends once the page is selected and
            // scrolled exactly one page width per index; for example, n = 2 on a 720 px pager
            // means scrollX 1440.
            return pager.getCurrentItem() == n && pager.getScrollX() == n * pager.getWidth();
        }, 5000);
        Phone.settle(300);
    }

    /** The texts the latest dialog shows ("" when there is none). */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        List<String> texts = new java.util.ArrayList<>();
        if (d != null && d.isShowing()) {
            // Only a dialog that is still showing is read. Otherwise the list stays empty and its
            // toString is "[]".
            collectTexts(d.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    /** The position of the first row of a list that shows this text, or -1. */
    static int rowWith(View root, String text) {
        // The index counts lines of rows(), so it lines up with adapter positions only when no row
        // was skipped.
        String[] rows = rows(root).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The backend's answer to opening a door remotely with this key, as the signed-in user. */
    static int openWith(String keyId, Account as) {
        // Blocks on the device service's first answer and returns its errorCode for the test to
        // compare.
        return ServiceManager.getInstance().getDeviceService().openAuth(keyId, as.phone).toBlocking().first().errorCode;
    }
}
