package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.ui.login.WelcomeActivity;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.stubs.backend.BackendState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/**
 * Job 52: the splash ad (AdCacheManager fills its cache from /Advertisement/GetUserADList after a login;
 * WelcomeActivity shows the next cached ad with a skip countdown and reports views and clicks).
 * Needs the test JVM started with --add-opens java.base/java.io=ALL-UNNAMED (BitmapFactory.decodeFile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdJobsTest {

    private static BackendState state;

    @BeforeClass
    public static void backend() {
        state = TestServer.get().state;
    }

    /** A login refreshes the ad list and downloads the images of the listed ads. */
    static BackendState.Ad adCachedAfterLogin(String link) {
        Accounts.signIn();
        state.ads.clear();
        BackendState.Ad ad = state.addAd("1", link);
        AdCacheManager.getInstance().refreshAdList(true);
        File image = new File(cacheDir(), ad.id + ".jpeg");
        Phone.until(image::exists, 8000);
        return ad;
    }

    /** Where the ad cache keeps its images (fixed when the manager was first made, maybe in an earlier test). */
    static File cacheDir() {
        try {
            java.lang.reflect.Field dir = AdCacheManager.class.getDeclaredField("adDir");
            dir.setAccessible(true);
            return (File) dir.get(AdCacheManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Activity splash() {
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        Activity splash = Phone.launch(tap);
        Phone.settle(600);
        return splash;
    }

    static boolean reported(BackendState.Ad ad, String type) {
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
        assertEquals("Skip\n3s", skip.getText().toString());
        assertTrue("the view is reported", reported(ad, "0"));

        skip.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdReportsTheClickAndOpensItsPage() {
        BackendState.Ad ad = adCachedAfterLogin("https://example.org/coupons");

        Activity splash = splash();
        splash.findViewById(R.id.iv_ad).performClick();
        Phone.until(() -> reported(ad, "1"), 5000);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewFragment.class, page.getSerializableExtra("extra.fragcls"));
        assertEquals("https://example.org/coupons", page.getStringExtra(WebViewFragment.EXTRA_URL));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
