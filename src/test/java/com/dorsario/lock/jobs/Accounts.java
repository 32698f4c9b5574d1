/*
 * Shared helpers for the job tests. signIn registers a unique phone number at the test backend,
 * logs in through the app's API service and stores the session in AppPreferences and the user
 * table; it must run before any step that needs a logged-in user. The other helpers start screens
 * and wait for them, find hosted fragments, read the latest toast or dialog, read private fields
 * and find list rows by their text. Every view search is depth-first and returns the first match.
 */
package com.dorsario.lock.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorsario.lock.Phone;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.user.fragment.MeFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Md5Utils;
import com.dorsario.stubs.backend.BackendState.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Test accounts: a fresh phone per test, signed in through the app's login call and saved as the app saves it. */
final class Accounts {

    /**
     * The counter starts from the clock's nanoseconds modulo one million, so separate JVMs most
     * likely start at different numbers. Within one JVM, incrementAndGet keeps the numbers
     * distinct even across threads.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    static String freshPhone() {
        // Example: a counter value of 1234567 pads to "01234567" and gives "13901234567", 11
        // digits. The modulo keeps the suffix at eight digits, so numbers repeat only after
        // 100000000 calls.
        return "139" + String.format("%08d", NEXT.incrementAndGet() % 100000000);
    }

    static android.app.Application application() {
        return RuntimeEnvironment.getApplication();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers an account at the backend, logs in with /V2/User/Login and stores the session like LoginFragment. */
    static Account signIn() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // Should tests run in more than one Robolectric sandbox, each has its own backend; the app
        // reads the property per request, so it is pointed at this sandbox's backend again.
        System.setProperty("dorsario.server", TestServer.get().baseUrl());
        String phone = freshPhone();
        // The backend account and the login must use the same password: the login sends the MD5
        // hex of "secret12" and the same country code "86".
        Account a = TestServer.get().state.addAccount("86", phone, "secret12");
        // toBlocking().first() waits on the calling thread for the single response, so the session
        // is stored before signIn returns.
        ApiResponse<LoginBean> r = ServiceManager.getInstance().getApiService()
                .login(phone, Md5Utils.md5Hex("secret12"), "86", "").toBlocking().first();
        // A non-zero errorCode fails the test with the backend's message instead of carrying on
        // without a token.
        if (r.errorCode != 0) {
            throw new AssertionError("login failed: " + r.message);
        }
        AppPreferences.setAccessToken(app(), r.data.token);
        AppPreferences.setUserId(app(), r.data.id);
        AppPreferences.setUserName(app(), phone);
        // insertOrReplace lets a later sign-in in the same process overwrite a user row with the
        // same key instead of failing on a duplicate.
        DaoManager.getInstance(app()).getUserDao().insertOrReplace(MessageDbHelper.toDBUser(r.data));
        return a;
    }

    /** MainActivity as a push or a shortcut opens it on a tab (extra.change_tab); 1 is the profile tab. */
    static MainActivity startMain(int tab) {
        MainActivity main = Phone.launch(new Intent(app(), MainActivity.class).putExtra("extra.change_tab", tab));
        // Waits 1.5 s so the tab switch and the loading it starts can finish before the caller
        // inspects the screen.
        Phone.settle(1500);
        return main;
    }

    static MeFragment meTab(MainActivity main) {
        // get() throws NoSuchElementException when no MeFragment is attached, for example when the
        // activity was started on another tab.
        return (MeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).findFirst().get();
    }

    /** The fragment an activity started by the app hosts (title-bar and single-task hosts). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T hosted(Activity host, Class<T> type) {
        // Unlike meTab, this returns null when no fragment of that type is hosted. The cast throws
        // ClassCastException if the host is not a FragmentActivity.
        return (T) ((FragmentActivity) host).getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null);
    }

    /** A screen of the app to start others from (the app's starters take an activity context). */
    static Activity caller() {
        // setup() takes the bare activity through create, start and resume, so it can start other
        // activities like a visible screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs a starter from a screen and opens the activity it asked for. */
    static Activity start(java.util.function.Consumer<Context> starter) {
        Activity from = caller();
        starter.accept(from);
        Activity next = Phone.follow(from);
        Phone.settle(300);
        return next;
    }

    /** The text of the last toast, also of the app's toasts with a view of their own. */
    static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        // A toast with a view of its own gives ShadowToast no text, so the text is searched for in
        // its view tree instead.
        if (t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return findText(t.getView());
    }

    /**
     * Depth-first search that returns the first non-empty text found among the children. The root
     * itself returns its text even when that text is empty.
     */
    private static String findText(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String t = findText(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null && !t.isEmpty()) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A field of a screen's own state that it shows nothing of (to wait until the app has set it). */
    static Object field(Object of, String name) {
        try {
            // getDeclaredField sees only fields declared on the runtime class, not inherited ones.
            // A missing name surfaces as IllegalStateException.
            java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void signOut() {
        // Clears only the login session in preferences; the user row written by signIn stays in
        // the database.
        AppPreferences.clearLoginSession(app());
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed counts as none, so callers can wait for a dialog to
        // close.
        return d != null && d.isShowing() ? d : null;
    }

    /** The row of a list screen that shows this text, as its adapter draws it (null if none). */
    static View row(com.dorsario.lock.fragments.PullToRefreshListFragment<?> screen, String text) {
        android.widget.BaseAdapter adapter = screen.getListAdapter();
        android.widget.ListView lv = screen.getView().findViewById(android.R.id.list);
        // Each row is drawn fresh through getView with no view to reuse and the ListView as
        // parent. A null adapter ends the loop at once and the method returns null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View found = findText(adapter.getView(i, null, lv), text);
            // Climbs from the matching text to the nearest ancestor with a click listener, so a
            // click hits the row's handler. If none has one, it stops at the last ancestor that is
            // a View.
            while (found != null && !found.hasOnClickListeners() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Needs an exact match of the full text, searched depth-first, and returns the first view that
     * matches.
     */
    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
