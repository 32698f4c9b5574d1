/*
 * Tests MainActivity's version check against a release held by the backend state. Before each test
 * a user is signed in, the stored update time is reset to 0 and recorded dialogs are cleared.
 * After each test the release is removed and the user signed out. offer puts a release on the
 * backend, and startMain launches MainActivity and waits for a dialog or for the activity to
 * finish. The tests cover an optional dialog that can be dismissed, a forced dialog that only
 * downloads and exits, and the Me tab's update overlay.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.Phone;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.stubs.backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The daily version check on MainActivity and its update dialog, forced or not. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpdateJobsTest {

    @BeforeClass
    public static void backend() {
        // Starts the shared backend before any test in the class uses it.
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        Accounts.signOut();
    }

    @Before
    public void fresh() {
        Accounts.signIn();
        // Resetting the update time to 0 makes the check run on the next launch.
        AppPreferences.setUpdateTime(Accounts.app(), 0);
        // Clears recorded dialogs so shownDialog only sees this test's dialogs.
        ShadowDialog.reset();
    }

    @After
    public void noRelease() {
        // Removes the release so a later test starts with none on offer.
        TestServer.get().state.release = null;
    }

    private static void offer(String version, String updateCode) {
        BackendState.Release rel = new BackendState.Release();
        rel.version = version;
        // In these tests, updateCode "3" produces the forced dialog and "2" the optional one.
        rel.updateCode = updateCode;
        rel.downloadAddress = "https://download.example/lock-" + version + ".apk";
        rel.description = "What's new in " + version;
        TestServer.get().state.release = rel;
    }

    private static MainActivity startMain() {
        MainActivity main = Phone.launch(new Intent(Accounts.app(), MainActivity.class));
        Phone.settle(1000);
        // Polls, with 5000 as its limit, until a dialog appears or the activity finishes.
        Phone.until(() -> Accounts.shownDialog() != null || main.isFinishing(), 5000);
        return main;
    }

    @Test
    public void optionalUpdateIsOfferedOnceADay() {
        offer("9.9.1", "2");
        MainActivity main = startMain();
        Dialog dialog = Accounts.shownDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(R.id.message);
        assertEquals("What's new in 9.9.1", message.getText().toString());
        Phone.click(dialog.findViewById(R.id.btn_cancel));
        Phone.settle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        ShadowDialog.reset();
        MainActivity again = Phone.launch(new Intent(Accounts.app(), MainActivity.class));
        Phone.settle(2000);
        assertNull("no second check the same day", Accounts.shownDialog());
        assertFalse(again.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        offer("10.0.0", "3");
        MainActivity main = startMain();
        Dialog dialog = Accounts.shownDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // The forced dialog offers only OK. Tapping it opens the release's download address and
        // finishes the activity.
        Phone.click(dialog.findViewById(R.id.btn_ok));
        Phone.settle(100);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals("https://download.example/lock-10.0.0.apk", download.getDataString());
        assertTrue("leaving the forced update exits", main.isFinishing());

        // No release on offer: no dialog.
        TestServer.get().state.release = null;
        ShadowDialog.reset();
        MainActivity next = Phone.launch(new Intent(Accounts.app(), MainActivity.class));
        Phone.settle(2000);
        assertNull(Accounts.shownDialog());
    }

    /** The Me tab's update overlay; Back closes it and leaves the app open. */
    @Test
    public void backClosesTheUpdateOverlay() {
        MainActivity main = Accounts.startMain(1);
        Phone.click(main.findViewById(R.id.rl_my_upgrade));
        Phone.shown(main.findViewById(R.id.tv_upgradle));
        main.onBackPressed();
        // Back removes the overlay from the view tree, so the lookup returns null, and the
        // activity stays open.
        assertEquals(null, main.findViewById(R.id.tv_upgradle));
        assertTrue(!main.isFinishing());
    }
}
