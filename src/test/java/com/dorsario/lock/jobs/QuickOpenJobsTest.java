/*
 * Opens doors from outside the app: through the launcher shortcut the app asks for by broadcast,
 * and through the buttons of its notification. installedShortcut takes the shortcut's launch
 * intent from the newest INSTALL_SHORTCUT broadcast. shade inflates the notification's RemoteViews
 * into a view tree on a screen, so its buttons can be clicked. One method both sets up and tears
 * down, clearing locks and keys and signing out. The tests wait on the lock model's open count or
 * check that it stays at zero.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.views.CommonListItemView;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.setting.NotifyFragment;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.pass.OpenDoorActivity;
import com.dorsario.stubs.lock.LockPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Quick open from outside the app (the one-key shortcut on the home screen). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuickOpenJobsTest {

    @BeforeClass
    public static void startBackend() {
        TestServer.get();
    }

    @Before
    @After
    public void clearLocksAndKeys() {
        // Annotated both @Before and @After, so each test starts and ends with no locks, keys or
        // account.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    /** The shortcut the launcher made from the app's INSTALL_SHORTCUT broadcast. */
    static Intent installedShortcut() {
        List<Intent> sent = shadowOf((android.app.Application) Accounts.app()).getBroadcastIntents();
        // Searches newest first, so the latest shortcut request wins when several were sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(i).getAction())) {
                return sent.get(i).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        // Thrown when no broadcast asked for a shortcut, failing the test.
        throw new AssertionError("no shortcut installed");
    }

    /** The notification's buttons as the shade shows them: its RemoteViews applied on a screen. */
    static View shade(Notification shown) {
        FrameLayout shade = new FrameLayout(Accounts.app());
        // Applying the RemoteViews inflates the notification's layout with its click intents.
        View buttons = shown.contentView.apply(Accounts.app(), shade);
        shade.addView(buttons);
        // The frame becomes the content of the current activity, so the buttons are attached and
        // laid out before being clicked.
        Accounts.caller().setContentView(shade);
        Phone.settle(100);
        return buttons;
    }

    @Test
    public void theOneKeyShortcutOpensTheDoor() {
        Accounts.signIn();
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:19", "0#0001A100000019");
        OpenDoorJobsTest.pair(lock, "0#0001A100000019");
        // Sends the INSTALL_SHORTCUT broadcast that installedShortcut reads.
        KeyShortcutHelper.createOneKeyShortcut(Accounts.app(), "Open");

        MainActivity main = Phone.launch(installedShortcut());
        // The main screen gets 1.5 s to handle the shortcut before its next activity is followed.
        Phone.settle(1500);
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        // The door counts as opened when the lock has seen one open; up to 40 s.
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        OpenDoorJobsTest.shows(open, open.getString(R.string.open_success), 10000);
    }

    @Test
    public void theNotificationsOpenButtonOpensTheDoor() {
        Accounts.signIn();
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:29", "0#0001A100000029");
        OpenDoorJobsTest.pair(lock, "0#0001A100000029");
        // Settings: the notification switch, off until now, turned on.
        AppPreferences.setQuick(Accounts.app(), false);
        Activity settings = Phone.launch(TitleBarFragmentActivity.createIntent(Accounts.app(),
                Accounts.app().getString(R.string.my_setting_notify), null, NotifyFragment.class));
        Phone.click(((CommonListItemView) settings.findViewById(R.id.rl_setting_notify_leave)).getSwitch());
        NotificationManager nm = (NotificationManager) Accounts.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 123 by turning the switch on.
        Notification shown = shadowOf(nm).getNotification(123);
        assertTrue(AppPreferences.isQuick(Accounts.app()));

        // The open button in the notification shade.
        Phone.click(shade(shown).findViewById(R.id.iv_open));
        // The open button starts an activity from the application, so it is read from the
        // application's shadow.
        Intent launcher = shadowOf((android.app.Application) Accounts.app()).getNextStartedActivity();
        Activity dispatcher = Phone.launch(launcher);
        // The launched activity passes on to the main screen, which then opens the door as from
        // the shortcut.
        MainActivity main = (MainActivity) Phone.follow(dispatcher);
        Phone.settle(1500);
        Activity open = Phone.follow(main);
        assertTrue(open instanceof OpenDoorActivity);
        Phone.until(() -> lock.getModel().getOpenCount() == 1, 40000);
        OpenDoorJobsTest.shows(open, open.getString(R.string.open_success), 10000);
    }

    /**
     * The notification's close button removes it and turns the setting off; no door is opened. An
     * in-app open request (the same action, sent to the app's package) leaves both alone.
     */
    @Test
    public void theNotificationsCloseButtonRemovesIt() {
        Accounts.signIn();
        AppPreferences.setQuick(Accounts.app(), true);
        com.dorsario.lock.notification.DoorOpener.showNotification(Accounts.app());
        NotificationManager nm = (NotificationManager) Accounts.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same action sent inside the app's package must not remove the notification or turn
        // the setting off.
        Accounts.app().sendBroadcast(new Intent("open_door").setPackage(Accounts.app().getPackageName()));
        Phone.settle(500);
        // Both must still hold after the in-app request, before the close button is tried.
        assertTrue(shadowOf(nm).getNotification(123) != null && AppPreferences.isQuick(Accounts.app()));
        Phone.click(shade(shadowOf(nm).getNotification(123)).findViewById(R.id.iv_close));
        Phone.settle(500);
        assertEquals(null, shadowOf(nm).getNotification(123));
        assertTrue(!AppPreferences.isQuick(Accounts.app()));
        // No activity was started, so no door was opened.
        assertEquals(null, shadowOf((android.app.Application) Accounts.app()).getNextStartedActivity());
    }

    /** With Bluetooth off the shortcut asks to turn it on; nothing is opened and the lock is not asked. */
    @Test
    public void theShortcutWithBluetoothOffAsksForBluetooth() {
        Accounts.signIn();
        LockPeer lock = LockPeer.place("8C:DE:52:10:00:39", "0#0001A100000039");
        OpenDoorJobsTest.pair(lock, "0#0001A100000039");
        KeyShortcutHelper.createOneKeyShortcut(Accounts.app(), "Open");
        // Bluetooth is turned off only after pairing, which needs it.
        LockPeer.setBluetoothEnabled(false);
        try {
            MainActivity main = Phone.launch(installedShortcut());
            Phone.settle(1500);
            Intent next;
            // Every activity the main screen started is drained, and none may be the open-door
            // screen.
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                assertTrue(next.getComponent() == null || !OpenDoorActivity.class.getName().equals(next.getComponent().getClassName()));
            }
            // The request to turn Bluetooth on is shown as a dialog.
            assertTrue(Accounts.shownDialog() != null);
            assertEquals(0, lock.getModel().getOpenCount());
        } finally {
            // Restored in finally, so a failed assertion does not leave Bluetooth off for later
            // tests.
            LockPeer.setBluetoothEnabled(true);
        }
    }
}
