/*
 * Drives the app's link handling under Robolectric: a code shown to the shadowed camera, or a VIEW
 * intent sent to LauncherActivity, must lead to the screen the link names. Each screen is
 * identified by the fragment class its started intent carries in the "extra.fragcls" extra. scan
 * makes the whole round trip: tap on the pass fragment, start the scanner, feed it a code, wait
 * for it to finish and deliver its result to MainActivity. The server starts once per class, and
 * location permission and the camera shadow are set up again before each test.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dorsario.component.dialog2.ListDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.KeyManageFragment;
import com.dorsario.lock.key.KeyNearbyFragment;
import com.dorsario.lock.key.KeyPairDialog;
import com.dorsario.lock.key.KeyRemoteReceivingManagerFragment;
import com.dorsario.lock.key.KeyShareFFRetrieveFragment;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.fragments.SystemMessageFragment;
import com.dorsario.lock.pass.DefaultPassFragment;
import com.dorsario.lock.utils.LinkUtils;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.stubs.camera.QrCamera;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Scan a QR code on the home tab or follow a terminus:// link to the screen it names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCamera.class, qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LinkJobsTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, so every test shares the same server.
        TestServer.get();
    }

    @Before
    public void locationGranted() {
        // Both location permissions are granted before each test, together with a fresh camera
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        QrCamera.install();
    }

    /**
     * Depth-first search through nested fragment managers that returns the first fragment of class
     * c, or null if none matches. Only fragments that are added are searched into, so a detached
     * fragment's children are never reached.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
            T t = f.isAdded() ? find(f.getChildFragmentManager(), c) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static MainActivity home() {
        // Settling 500 ms lets the home tab's fragments attach before a test looks for
        // DefaultPassFragment.
        MainActivity main = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Phone.settle(500);
        return main;
    }

    /** Taps "scan" on the home tab, holds the code before the camera and hands the scan back to the home screen. */
    static Activity scan(MainActivity main, String code) {
        Phone.click(find(main.getSupportFragmentManager(), DefaultPassFragment.class).getView()
                .findViewById(R.id.pass_menu_scan));
        // The scanner is started for a result. The same start is then taken off the plain started
        // queue, so the test's next getNextStartedActivity sees only what the scan result starts.
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        Activity scanner = Phone.launch(scanIntent);
        // A null code shows the scanner nothing. Once camera info has been cleared, this path ends
        // with RESULT_CANCELED.
        if (code != null) {
            QrCamera.show(scanner, code);
        } else {
            QrCamera.surfacesReady(scanner);
        }
        Phone.until(scanner::isFinishing, 5000);
        // Hands the scanner's result code and intent to MainActivity as if the scanner had
        // returned, because Robolectric does not deliver it without this call.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    static String fragmentOf(Intent screen) {
        assertNotNull("a screen is started", screen);
        // Fails the assertion when no screen was started. Otherwise it reads the fragment class
        // from the extra and returns its simple name.
        return ((Class<?>) screen.getSerializableExtra("extra.fragcls")).getSimpleName();
    }

    @Test
    public void scanningAKeyListCodeOpensMyKeys() {
        Accounts.signIn();
        MainActivity main = home();

        scan(main, "terminus://app/my_key_list");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("KeyManageFragment", fragmentOf(next));
        Activity screen = Phone.launch(next);
        Phone.settle(300);
        assertTrue(Phone.texts(screen).containsAll(java.util.Arrays.asList("My keys", "You have no keys yet")));
    }

    @Test
    public void eachLinkPathOpensItsScreen() {
        Accounts.signIn();
        home();
        // The share link is built from the app's own base URI with the QRShare action and a param
        // value, so the expected KeyShareFFRetrieveFragment follows from the query and not from a
        // terminus path.
        Uri share = LinkUtils.iotUri("/mp/perpetual").buildUpon().appendQueryParameter("Action", "QRShare")
                .appendQueryParameter("param", "S1Q9MQ==").build();
        String[][] links = {
                {"terminus://app/my_key_list", KeyManageFragment.class.getSimpleName()},
                {"terminus://app/system/message", SystemMessageFragment.class.getSimpleName()},
                {"terminus://app/key/remote/receiving/manager/path", KeyRemoteReceivingManagerFragment.class.getSimpleName()},
                {"terminus://app/key_apply_personal", KeyNearbyFragment.class.getSimpleName()},
                {"https://example.org/help", WebViewFragment.class.getSimpleName()},
                {share.toString(), KeyShareFFRetrieveFragment.class.getSimpleName()},
        };
        for (String[] link : links) {
            // Each link is followed while the app is running, and the started intent must name the
            // expected fragment. The first element of each row doubles as the failure message.
            Intent next = shadowOf(follow(link[0], false)).getNextStartedActivity();
            assertEquals(link[0], link[1], fragmentOf(next));
        }

        // The number after the terminus parameter becomes the dial data: "tel:4008001234".
        Intent dial = shadowOf(follow("terminus://app/tel?terminus=4008001234", false)).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        Activity pair = follow("terminus://pair_lock?mac=C0:11:22:33:44:55", false);
        // Pairing opens a dialog through the platform fragment manager, not the support one, under
        // the tag "KeyPairDialog". The wait fails after 3 s without it.
        Phone.until(() -> pair.getFragmentManager().findFragmentByTag("KeyPairDialog") != null, 3000);
    }

    @Test
    public void aColdLinkCarriesItsParametersAndOddCodesAreShownOrDropped() {
        Accounts.signIn();
        // Tapped while the app is not running: LauncherActivity hands the link and its parameters to MainActivity.
        MainActivity main = (MainActivity) Phone.follow(follow("terminus://app/tel?tel=02155501234&terminus=4008001234", true));
        Phone.settle(300);
        // With two numbers in the link, the app asks which one to dial. The list holds two rows,
        // and row 0 is the tel parameter's number.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof ListDialog && choice.isShowing());
        ListView list = (ListView) choice.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // A further settle lets the ListView lay out its children, because getChildAt returns
        // nothing before layout.
        Phone.settle(100);
        View property = list.getChildAt(0);
        assertTrue(texts(property), texts(property).contains("phone: 02155501234"));
        Phone.click(clickable(property));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:02155501234", dial.getDataString());

        // The help-line code scanned on the home tab: the number comes from the code itself.
        scan(main, "terminus://app/tel?terminus=4008001234");
        assertEquals("tel:4008001234", shadowOf(main).getNextStartedActivity().getDataString());

        // A code with an unknown scheme is shown as text; plain text and a phone without a camera give nothing.
        scan(main, "WIFI:S:home;T:WPA;P:secret;;");
        Dialog content = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) content.findViewById(R.id.qrcode_content)).getText().toString().startsWith("WIFI:S:home"));
        content.dismiss();
        scan(main, "just some words");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // After the camera info is cleared the phone has no camera, so scan(main, null) ends with
        // a canceled scanner.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        Activity scanner = scan(main, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    /**
     * Flattens a view tree's texts in order, with '|' after each child. For example, a layout with
     * TextViews "a" and "b" gives "a|b|". A view that is neither a TextView nor a ViewGroup gives
     * "".
     */
    static String texts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('|');
        }
        return b.toString();
    }

    static View clickable(View v) {
        // Returns the first view, depth-first, that has click listeners. If v has its own
        // listener, or none of its descendants has one, v itself comes back, so the caller always
        // gets a view.
        for (int i = 0; !v.hasOnClickListeners() && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View c = clickable(((android.view.ViewGroup) v).getChildAt(i));
            if (c.hasOnClickListeners()) {
                return c;
            }
        }
        return v;
    }

    static Activity follow(String link, boolean appNotRunning) {
        // A VIEW intent aimed explicitly at LauncherActivity, as a tapped link would deliver it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(),
                LauncherActivity.class);
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class, view);
        // The task-root flag must be set before setup, so that onCreate sees it. true means the
        // app was not running, and the launcher then hands the link on to MainActivity.
        shadowOf(c.get()).setIsTaskRoot(appNotRunning);
        Activity launcher = c.setup().get();
        Phone.settle(300);
        return launcher;
    }
}
