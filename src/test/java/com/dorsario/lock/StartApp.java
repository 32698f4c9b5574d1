/*
 * Runs the launch path under Robolectric. startBackend starts the test backend once, and
 * noAccountYet wipes the preferences and places a lock peer. The test launches WelcomeActivity,
 * lets time pass, and follows the intents each screen starts: from the splash to MainActivity to
 * the screen holding LoginFragment. That screen's texts are printed and its picture is written
 * under target/start, which needs the native graphics mode set on the class.
 */
package com.dorsario.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.ui.login.WelcomeActivity;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The start: a tap on the app's icon. The backend stand-in runs, a stand-in lock stands next to the
 * phone and advertises, WelcomeActivity starts from the
 * launcher intent, and the app runs on to the screen it reaches; with no account yet that is the
 * login screen. Its visible texts are printed and a picture of it is written to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        // Must run before the app first reads the server setting, which TestServer.get sets as a
        // system property.
        TestServer.get();
    }

    @Before
    public void noAccountYet() {
        // The app keeps its preferences in a static field, which outlives earlier tests in this JVM.
        AppPreferences.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Done before each test with fixed values, so every run sees the same lock peer.
        LockPeer.place("8C:DE:52:00:00:01", "0#0001A100000001");
    }

    @Test
    public void tapOnTheIconLeadsToTheLoginScreen() throws Exception {
        // The intent a launcher sends: MAIN with the LAUNCHER category, an explicit class, and
        // NEW_TASK.
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity splash = Phone.launch(tap);
        // Five seconds of main-looper time, taken in settle's steps, lets the splash countdown run
        // out.
        Phone.settle(5000);
        assertTrue("the splash finishes after its countdown", splash.isFinishing());

        // follow takes the intent the splash started, and that intent must be MainActivity's.
        Activity main = Phone.follow(splash);
        assertTrue(main instanceof MainActivity);
        Phone.settle(1000);

        // With the preferences cleared there is no session, so the next start from MainActivity
        // must be the login screen.
        Activity screen = Phone.follow(main);
        assertNotNull("with no account MainActivity opens the login screen", screen);
        Phone.settle(1000);
        // The login screen is recognised by the LoginFragment it hosts, not by its activity class.
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LoginFragment));

        List<String> texts = Phone.texts(screen);
        File png = new File("target/start/screen.png");
        Phone.screenshot(screen, png);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " hosting LoginFragment");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        // At least one visible text, so the screen reached is not blank.
        assertEquals(true, !texts.isEmpty());
    }
}
