/*
 * Robolectric test of the wristband flow against the shared test backend. It taps the bracelet row
 * on the main screen, closes the notice dialog that appears, and follows the info screen to the
 * search screen. There a stub band advertises and the first list entry is tapped to bind it. The
 * info screen is then reopened, the band connects and reports a walk, and the test polls the
 * signed-in account's wristband records until each measure has arrived. Per-test setup clears the
 * scanner singleton, the bound band and recorded dialogs, so no test depends on another having run
 * first.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.bracelet.fragment.BraceletInfoFragment;
import com.dorsario.lock.bracelet.fragment.BraceletSearchFragment;
import com.dorsario.lock.bracelet.prefs.BraceletPrefs;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.BleScanner;
import com.dorsario.lock.lite.R;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.bracelet.BandDriver;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The wristband, from the profile tab's end-of-service notice to steps uploaded. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BraceletJobsTest {

    /**
     * Backend-side record of the signed-in user; its wristband list collects one map per uploaded
     * measure, keyed by Type, Num and DeviceId.
     */
    private BackendState.Account account;

    @BeforeClass
    public static void backend() {
        // Starts the shared backend once for the whole class; each test then signs in against it.
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        // Signing out after each test lets the next sign-in start from an empty session.
        Accounts.signOut();
    }

    @Before
    public void fresh() throws ReflectiveOperationException {
        // The scanner singleton keeps the Bluetooth adapter of the test that made it.
        java.lang.reflect.Field scanner = BleScanner.class.getDeclaredField("instance");
        // The field is static, so null is the target object, and setting it to null drops the
        // instance left by an earlier test.
        scanner.setAccessible(true);
        scanner.set(null, null);
        account = Accounts.signIn();
        // Clearing the bound band means the isBound check after the tap can only pass through this
        // test's own bind step.
        BraceletPrefs.clearBound(Accounts.app());
        // The shadow package manager reports BLE as present for this test.
        shadowOf(Accounts.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Forgets dialogs recorded by earlier tests, so the dialog read below is this test's
        // notice.
        ShadowDialog.reset();
    }

    @Test
    public void bandIsFoundBoundAndItsStepsUploaded() {
        BandDriver band = new BandDriver("Band-7", "C0:FF:EE:00:00:07");
        MainActivity main = Accounts.startMain(1);
        Phone.click(main.findViewById(R.id.rl_my_bracelet));
        Dialog notice = Accounts.shownDialog();
        String message = ((TextView) notice.findViewById(R.id.message)).getText().toString();
        // Passing the message text as the assertion message prints the actual notice when it lacks
        // the expected date.
        assertTrue(message, message.contains("12月1日"));
        Phone.click(notice.findViewById(R.id.close));
        Phone.settle(100);
        Activity info = Phone.follow(main);
        assertNotNull(Accounts.hosted(info, BraceletInfoFragment.class));
        Phone.settle(300);

        Activity search = Phone.follow(info);
        assertNotNull(Accounts.hosted(search, BraceletSearchFragment.class));
        band.advertise();
        Phone.settle(100);
        ListView found = search.findViewById(R.id.lv_bracelet);
        // Each found band is listed as its name, a newline, then its MAC.
        assertEquals("Band-7\nC0:FF:EE:00:00:07", found.getAdapter().getItem(0));
        // Clicks position 0 with no row view; binding finishes the search screen and records the
        // band in BraceletPrefs.
        Phone.shown(found).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertTrue(BraceletPrefs.isBound(search));

        BraceletInfoFragment.launch(main);
        Activity again = Phone.follow(main);
        Phone.settle(500);
        band.connect();
        band.walked(4000, 1200, 210.5, 3100);
        // Polls for up to 5000 ms until a Type 1 record has reached the backend.
        Phone.until(() -> account.wristband.stream().anyMatch(m -> ((Integer) m.get("Type")) == 1), 5000);
        Map<String, Object> steps = account.wristband.stream().filter(m -> ((Integer) m.get("Type")) == 1).findFirst().get();
        // Steps are walk plus run from the walked call: 4000 + 1200 = 5200.
        assertEquals(5200.0, (Double) steps.get("Num"), 0.001);
        // The device id is the MAC with its colons removed: C0:FF:EE:00:00:07 becomes
        // C0FFEE000007.
        assertEquals("C0FFEE000007", steps.get("DeviceId"));
        // Each measure goes up as its own type: 1 steps (walk + run), 4 calories, 5 distance.
        Phone.until(() -> account.wristband.size() >= 3, 5000);
        // The third and fourth values given to walked come back as Type 4 and Type 5.
        assertEquals(210.5, num(4), 0.001);
        assertEquals(3100.0, num(5), 0.001);
    }

    /**
     * Returns Num of the first record of the given type; get() throws if no such record exists,
     * and the cast fails if Num is not a Double.
     */
    private double num(int type) {
        return (Double) account.wristband.stream().filter(m -> ((Integer) m.get("Type")) == type).findFirst().get().get("Num");
    }
}
