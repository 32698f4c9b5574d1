package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.message.fragments.SystemMessageFragment;
import com.dorsario.lock.prefs.MessageCountStore;
import com.dorsario.stubs.backend.BackendState;
import com.dorsario.stubs.push.PushDriver;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 41 (system messages with the unread badge) and 43 (push notifications). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private BackendState.Account account;

    @BeforeClass
    public static void backend() {
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        Accounts.signOut();
    }

    @Before
    public void fresh() {
        account = Accounts.signIn();
        MessageCountStore.setSysMsgCount(Accounts.app(), 0);
        ShadowDialog.reset();
    }

    @Test
    public void systemMessagesAreReadFromTheProfileTab() {
        BackendState state = TestServer.get().state;
        state.addNotice(account, 1, "Key shared", "Alice shared Front door with you");
        state.addNotice(account, 1, "Application approved", "You may now open Building 3");
        MainActivity main = Accounts.startMain(1);
        View badge = main.findViewById(R.id.iv_tips);
        Phone.until(() -> badge.getVisibility() == View.VISIBLE, 5000);

        main.findViewById(R.id.right_title_bar).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        Activity list = Phone.follow(main);
        assertNotNull(Accounts.hosted(list, SystemMessageFragment.class));
        SystemMessageFragment messages = Accounts.hosted(list, SystemMessageFragment.class);
        Phone.until(() -> Accounts.row(messages, "Key shared") != null, 5000);
        assertNotNull(Accounts.row(messages, "You may now open Building 3"));
        assertEquals(0, MessageCountStore.getSysMsgCount(list));
        assertTrue(state.notices.get(state.notices.size() - 1).readBy.contains(account.id));
    }

    @Test
    public void pushesAreShownAndRoutedToTheirScreens() {
        Context app = Accounts.app();
        // Whatever screen is in front when the pushes arrive: here the message list.
        Activity screen = Phone.launch(TitleBarFragmentActivity.createIntent(app, "Messages", null,
                SystemMessageFragment.class));
        PushDriver push = new PushDriver(app);
        push.registered("reg-" + account.phone);
        Phone.until(() -> ("reg-" + account.phone).equals(account.registrationId), 5000);

        push.keyShared("Alice", "Front door");
        Phone.settle(200);
        assertEquals("the unread badge is set", 1, MessageCountStore.getSysMsgCount(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        String shown = shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText();
        assertTrue(shown, shown.contains("Front door") && shown.contains("Alice"));
        assertEquals("terminus", shadowOf(n.contentIntent).getSavedIntent().getData().getScheme());

        push.loggedInElsewhere();
        Phone.settle(200);
        assertFalse("kicked out: the session is gone", AppPreferences.hasAccessToken(app));
        Dialog alert = Accounts.shownDialog();
        assertNotNull(alert);
        alert.findViewById(R.id.btn_ok).performClick();
        assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("extra.change_tab", -1));
    }

    /** The notification a push leaves opens the screen its type names; silent types leave none. */
    @Test
    public void pushTypesAreRoutedToTheirScreens() {
        Context app = Accounts.app();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushDriver push = new PushDriver(app);
        Object[][] routes = {
                {PushDriver.APPLICATION_DECIDED, "/system/message"},
                {PushDriver.PUBLIC_KEY_CHANGED, "/key/manager/public/path"},
                {100501, "/repair/query/path"},
                {500101, 2},
                {PushDriver.WEATHER_CHANGED, 0},
        };
        for (Object[] route : routes) {
            nm.cancelAll();
            push.message((Integer) route[0], "Notice", "type " + route[0], null);
            Phone.settle(100);
            Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            if (route[1] instanceof String) {
                assertEquals(route[1], opens.getData().getPath());
            } else {
                assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
                assertEquals(route[1], opens.getIntExtra("extra.change_tab", -1));
            }
        }
        assertEquals("the decided application and the key change set the badge", 1, MessageCountStore.getSysMsgCount(app));

        nm.cancelAll();
        push.message(100101, "Bill", "A new announcement", null);
        push.message(300101, "Account", "Signed out", null);
        Phone.settle(100);
        assertTrue("announcements and sign-outs are not notified", shadowOf(nm).getAllNotifications().isEmpty());

        AppPreferences.setNotifySysMsg(app, false);
        push.keyShared("Bob", "Back door");
        Phone.settle(100);
        assertTrue("system notifications turned off", shadowOf(nm).getAllNotifications().isEmpty());
        AppPreferences.setNotifySysMsg(app, true);
    }
}
