/*
 * Robolectric tests of the splash ad and the open-door ads. They drive AdCacheManager against the
 * shared test backend and check both what the screens show and which reports reach the backend.
 * Each test clears the backend's ad list, adds one ad, and waits for a file in AdCacheManager's
 * directory before it starts a screen. That directory belongs to the singleton and lasts across
 * tests. Report type "0" is taken as a view and "1" as a click. After each test, locks and keys
 * are removed and the session is cleared.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.ad.OpenDoorAdDialogFragment;
import com.dorsario.lock.ad.OpenDoorCouponDialogFragment;
import com.dorsario.lock.activities.WebGuideActivity;
import com.dorsario.lock.pass.OpenDoorActivity;
import com.dorsario.stubs.lock.LockPeer;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.After;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.ui.login.WelcomeActivity;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.stubs.backend.BackendServer;
import com.dorsario.stubs.backend.BackendState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The splash ad (AdCacheManager fills its cache from /Advertisement/GetUserADList after a login;
 * WelcomeActivity shows the next cached ad with a skip countdown and reports views and clicks) and the
 * open-door ads (after a door opens AdCacheManager asks /Advertisement/GetAD for the lock and shows the
 * ad or coupon dialog on the home screen, reporting views and clicks; a web guide in front defers it).
 * Needs the test JVM started with --add-opens java.base/java.io=ALL-UNNAMED (BitmapFactory.decodeFile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdJobsTest {

    /**
     * The backend state is shared by every test in the class; the helpers clear its ad list
     * themselves before they add an ad.
     */
    private static BackendState state;

    @BeforeClass
    public static void backend() {
        state = TestServer.get().state;
    }

    /** A login refreshes the ad list and downloads the images of the listed ads. */
    static BackendState.Ad adCachedAfterLogin(String link) {
        Accounts.signIn();
        // Clearing first makes this the only ad the backend lists.
        state.ads.clear();
        BackendState.Ad ad = state.addAd("1", link);
        // The download runs in the background, so the appearance of the image file, named by ad id
        // with a .jpeg suffix, marks the download as finished (waits up to 8 s).
        AdCacheManager.getInstance().refreshAdList(true);
        File image = new File(cacheDir(), ad.id + ".jpeg");
        Phone.until(image::exists, 8000);
        return ad;
    }

    /** Where the ad cache keeps its images (fixed when the manager was first made, maybe in an earlier test). */
    static File cacheDir() {
        try {
            // adDir is private, so reflection reads the path the manager actually uses instead of
            // rebuilding it.
            java.lang.reflect.Field dir = AdCacheManager.class.getDeclaredField("adDir");
            dir.setAccessible(true);
            return (File) dir.get(AdCacheManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Activity splash() {
        // A launcher intent like the one a home-screen tap sends, so WelcomeActivity runs its
        // normal start-up path.
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        Activity splash = Phone.launch(tap);
        Phone.settle(600);
        return splash;
    }

    static boolean reported(BackendState.Ad ad, String type) {
        // A report counts only when both ADId and Type match. The whole list is scanned on each
        // call, so the method works as a polling condition.
        for (Map<String, String> r : state.adReports) {
            if (ad.id.equals(r.get("ADId")) && type.equals(r.get("Type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSplashShowsTheCachedAdWithACountdownAndSkipOpensTheApp() {
        BackendState.Ad ad = adCachedAfterLogin("https://example.org/sale");

        Activity splash = splash();
        assertTrue(((ImageView) splash.findViewById(R.id.iv_ad)).getDrawable() != null);
        TextView skip = (TextView) splash.findViewById(R.id.tv_skip);
        // After the 600 ms settle the countdown still reads its starting value of 3 s.
        assertEquals("Skip\n3s", skip.getText().toString());
        assertTrue("the view is reported", reported(ad, "0"));

        Phone.click(skip);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdReportsTheClickAndOpensItsPage() {
        BackendState.Ad ad = adCachedAfterLogin("https://example.org/coupons");

        Activity splash = splash();
        Phone.click(splash.findViewById(R.id.iv_ad));
        // The click report is sent in the background, so the test polls for it for up to 5 s.
        Phone.until(() -> reported(ad, "1"), 5000);
        // getNextStartedActivity takes started intents in order: the ad's web page first, then
        // MainActivity.
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewFragment.class, page.getSerializableExtra("extra.fragcls"));
        assertEquals("https://example.org/coupons", page.getStringExtra(WebViewFragment.EXTRA_URL));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The first splash after a login, with the ad's picture gone from the phone and from the server:
     * the splash shows no ad and asks the server for the picture once, not over and over.
     */
    @Test(timeout = 60000)
    public void aSplashAdWhosePictureIsGoneIsAskedForOnce() {
        BackendState.Ad ad = adCachedAfterLogin("https://example.org/gone");
        AtomicInteger asked = new AtomicInteger();
        // Registered after the image is cached, so the first download succeeded; from now on every
        // request for the picture is counted and answered with 404.
        TestServer.get().on(ad.imagePath, r -> {
            asked.incrementAndGet();
            return BackendServer.Raw.text(404, "text/plain", "gone");
        });
        // Deleting the local copy makes the splash ask the server for the picture again.
        new File(cacheDir(), ad.id + ".jpeg").delete();

        Activity splash = splash();
        Phone.until(() -> asked.get() > 0, 5000);
        // The extra 2 s after the first request leave time for any repeated request to be counted
        // before the assertion.
        Phone.settle(2000);
        assertEquals(null, ((ImageView) splash.findViewById(R.id.iv_ad)).getDrawable());
        assertEquals("requests for the picture", 1, asked.get());
    }

    @After
    public void locksOff() {
        // Runs after every test, passed or failed, so locks, keys and the session do not carry
        // over into the next test.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /** The home screen (pass tab), kept under a controller so that it can pause and resume. */
    static ActivityController<MainActivity> home() {
        // Built under a controller instead of Phone.launch so the test can pause and resume it.
        // Tab 0 is the pass tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("extra.change_tab", 0)).setup();
        Phone.settle(1000);
        return main;
    }

    /**
     * Opens the door with the lock's key from the quick list (the "open_door" broadcast); the open
     * screen opens the lock and closes itself, the home screen comes back to the front and the closed
     * screen is destroyed (what the system does with a finished screen).
     */
    static void openDoor(ActivityController<MainActivity> main, LockPeer lock) {
        // The count is taken first so the wait below detects exactly one more opening.
        int before = lock.getModel().getOpenCount();
        // Drains intents started earlier, so the next intent read is the one from this broadcast.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // screens started before
        }
        // The key goes under the extra name "wraperKey", spelled as the receiver reads it.
        main.get().sendBroadcast(new Intent("open_door").putExtra("wraperKey", OpenDoorJobsTest.localKey(lock.getMac())));
        Phone.settle(300);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OpenDoorActivity.class.getName(), open.getComponent().getClassName());
        // The home screen is paused before the open screen is built, as it would be when another
        // screen comes to the front.
        main.pause();
        ActivityController<OpenDoorActivity> door = Robolectric.buildActivity(OpenDoorActivity.class, open).setup();
        // Waits up to 40 s for the lock peer to record the opening, then up to 10 s for the open
        // screen to finish itself.
        Phone.until(() -> lock.getModel().getOpenCount() == before + 1, 40000);
        Phone.until(() -> door.get().isFinishing(), 10000);
        main.resume();
        // The order matters: home resumes first, and only then is the finished screen destroyed.
        door.pause().stop().destroy();
    }

    static DialogFragment adDialog(MainActivity main) {
        // Both the ad and the coupon dialog are found under this tag, as the tests show; the
        // result is null when neither is showing.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OpenDoorAdDialogFragment");
    }

    /** An open-door ad for this lock, in the list AdCacheManager keeps (as a login refreshes it). */
    static BackendState.Ad openDoorAd(String mac, int type, String link) {
        state.ads.clear();
        BackendState.Ad ad = state.addAd("2", link);
        // Type 1 gives OpenDoorAdDialogFragment and type 2 gives OpenDoorCouponDialogFragment, as
        // the two tests show. The MAC ties the ad to one lock.
        ad.adType = type;
        ad.macs.add(mac);
        File list = new File(cacheDir(), "ad_list.txt");
        // The old list file is deleted so that its reappearance marks this refresh as done.
        // Otherwise a file left by an earlier test would end the wait at once.
        list.delete();
        AdCacheManager.getInstance().refreshAdList(true);
        Phone.until(list::exists, 8000);
        return ad;
    }

    @Test
    public void afterTheDoorOpensTheLocksAdIsShownAndItsClickOpensTheLink() {
        Accounts.signIn();
        // Each test uses its own MAC and lock id so the locks it places do not clash with other
        // tests.
        String mac = "8C:DE:52:10:05:21";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000521");
        OpenDoorJobsTest.pair(lock, "0#0001A100000521");
        // The ad is cached after pairing and before the home screen starts, so it is in the list
        // when the door opens.
        BackendState.Ad ad = openDoorAd(mac, 1, "https://example.org/deal");
        ActivityController<MainActivity> main = home();

        openDoor(main, lock);
        Phone.until(() -> adDialog(main.get()) != null, 10000);
        DialogFragment shown = adDialog(main.get());
        assertTrue(shown instanceof OpenDoorAdDialogFragment);
        Dialog dialog = shown.getDialog();
        assertTrue(((ImageView) dialog.findViewById(R.id.iv_bg)).getDrawable() != null);
        // The view report is sent in the background, so the test polls for up to 5 s.
        Phone.until(() -> reported(ad, "0"), 5000);

        Phone.click(dialog.findViewById(R.id.rl_content));
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewFragment.class, page.getSerializableExtra("extra.fragcls"));
        assertEquals("https://example.org/deal", page.getStringExtra(WebViewFragment.EXTRA_URL));
        Phone.until(() -> reported(ad, "1"), 5000);
        // Closing the dialog removes the fragment, so the tag lookup returns null after the
        // settle.
        Phone.click(dialog.findViewById(R.id.iv_close));
        Phone.settle(300);
        assertEquals(null, adDialog(main.get()));
    }

    /**
     * The coupon variant opens its box and shows the coupon; the next opening closes it. A web guide
     * in front holds the ad back until the guide is closed.
     */
    @Test
    public void couponsOpenTheirBoxAndAGuideInFrontDefersTheAd() {
        Accounts.signIn();
        String mac = "8C:DE:52:10:05:22";
        LockPeer lock = LockPeer.place(mac, "0#0001A100000522");
        OpenDoorJobsTest.pair(lock, "0#0001A100000522");
        openDoorAd(mac, 2, "https://example.org/coupon");
        ActivityController<MainActivity> main = home();

        openDoor(main, lock);
        Phone.until(() -> adDialog(main.get()) != null, 10000);
        assertTrue(adDialog(main.get()) instanceof OpenDoorCouponDialogFragment);
        Dialog coupon = adDialog(main.get()).getDialog();
        // The coupon image shows only after the box is shown, so the test polls for up to 3 s.
        Phone.until(() -> coupon.findViewById(R.id.iv_coupon).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.iv_box).getVisibility());
        // A second opening while the coupon is showing closes its dialog.
        main.get().sendBroadcast(new Intent("open_door").putExtra("wraperKey", OpenDoorJobsTest.localKey(mac)));
        Phone.until(() -> adDialog(main.get()) == null, 3000);
        // Drops the open-screen intent started by the second broadcast so it does not stay queued.
        shadowOf(main.get()).getNextStartedActivity();

        // A web guide is in front when the ad arrives: the ad waits until the guide is gone.
        main.pause();
        ActivityController<WebGuideActivity> guide = Robolectric.buildActivity(WebGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebGuideActivity.class)
                        .putExtra("guide_web_url", TestServer.get().baseUrl() + "/guidePage/nfc.html")).setup();
        // What the open screen does when it closes after an opening.
        AdCacheManager.getInstance().requestOpenDoorAd(OpenDoorJobsTest.localKey(mac).getKey());
        Phone.settle(2000);
        // After 2 s with the guide in front, no dialog has been added.
        assertEquals(null, adDialog(main.get()));
        Phone.click(guide.get().findViewById(R.id.iv_close_web));
        assertTrue(guide.get().isFinishing());
        // Once the guide is closed and home resumes, the held-back ad dialog appears within 5 s.
        main.resume();
        guide.pause().stop().destroy();
        Phone.until(() -> adDialog(main.get()) != null, 5000);
    }
}
