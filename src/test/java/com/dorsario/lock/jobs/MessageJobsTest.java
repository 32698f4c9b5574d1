/*
 * Tests the app's messaging end to end under Robolectric, against the shared in-process backend
 * from TestServer. Before each test a fresh account is signed in, the unread system-message count
 * is set to 0 and the record of shown dialogs is reset. After each test, locks and keys are
 * cleared and the account is signed out. Input comes from three places: notices added to the
 * backend state, pushes delivered by PushDriver, or a MessageEvent posted on the event bus. Tests
 * then poll with Phone.until or Phone.settle until the screen or the backend reflects that input.
 * The board tests reuse the pairing and door-open steps of OpenDoorJobsTest and AdJobsTest, and
 * read back, through marks(), the read marks the backend recorded for the account.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBAnnounce;
import com.dorsario.lock.db.dao.DBBanner;
import com.dorsario.lock.db.dao.DBMessage;
import com.dorsario.lock.message.event.MessageEvent;
import com.dorsario.lock.message.fragments.AnnounceBoardFragment;
import com.dorsario.lock.utils.AudioPlayerManager;
import com.dorsario.lock.webkit.WebViewFragment;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.stubs.lock.LockPeer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * System messages with the unread badge, the announcement board after a door opens, and push
 * notifications.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageJobsTest {

    /**
     * The account signed in by fresh() for the current test; its id keys the backend's read marks
     * and the notices' readBy sets, and its phone number forms the push registration id.
     */
    private BackendState.Account account;

    @BeforeClass
    public static void backend() {
        // Called only to start the shared backend once for the class; each test reaches the same
        // instance again through get().
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        // Each test leaves no paired locks or keys behind before its session ends, so the next
        // test's pairing starts from an empty key store.
        OpenDoorJobsTest.clearLocksAndKeysNow();
        Accounts.signOut();
    }

    @Before
    public void fresh() {
        account = Accounts.signIn();
        // The count is stored against the application context and would otherwise carry over from
        // an earlier test, so badge and count assertions would see another test's pushes.
        MessageCountStore.setSysMsgCount(Accounts.app(), 0);
        // Clears Robolectric's record of shown dialogs, so a dialog left by an earlier test is not
        // taken for this test's alert.
        ShadowDialog.reset();
    }

    @Test
    public void systemMessagesAreReadFromTheProfileTab() {
        BackendState state = TestServer.get().state;
        // Two unread notices for this account; the backend records in each notice's readBy which
        // accounts have read it.
        state.addNotice(account, 1, "Key shared", "Alice shared Front door with you");
        state.addNotice(account, 1, "Application approved", "You may now open Building 3");
        MainActivity main = Accounts.startMain(1);
        View badge = main.findViewById(R.id.iv_tips);
        // The badge only appears once the main screen has learned of the unread notices, so the
        // test polls for up to 5 s instead of asserting at once.
        Phone.until(() -> badge.getVisibility() == View.VISIBLE, 5000);

        // The badge is checked right after the tap, before the started screen is followed, so
        // hiding it must not wait for the message list to load.
        Phone.click(main.findViewById(R.id.right_title_bar));
        assertEquals(View.GONE, badge.getVisibility());
        // Brings up the activity the click started, so the fragment it hosts can be inspected.
        Activity list = Phone.follow(main);
        assertNotNull(Accounts.hosted(list, SystemMessageFragment.class));
        SystemMessageFragment messages = Accounts.hosted(list, SystemMessageFragment.class);
        Phone.until(() -> Accounts.row(messages, "Key shared") != null, 5000);
        assertNotNull(Accounts.row(messages, "You may now open Building 3"));
        // Opening the list resets the stored count to 0, and the backend marks the newest notice
        // as read by this account.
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
        // Registration reports the id "reg-<phone>" to the backend; the wait ensures the account
        // record holds it before any push is sent.
        push.registered("reg-" + account.phone);
        Phone.until(() -> ("reg-" + account.phone).equals(account.registrationId), 5000);

        // A key-share push moves the unread count from 0 to 1 and posts exactly one notification,
        // whose title or text names both the sharer and the door, and whose content intent carries
        // a URI with the scheme "terminus".
        push.keyShared("Alice", "Front door");
        Phone.settle(200);
        assertEquals("the unread badge is set", 1, MessageCountStore.getSysMsgCount(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        String shown = shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText();
        assertTrue(shown, shown.contains("Front door") && shown.contains("Alice"));
        assertEquals("terminus", shadowOf(n.contentIntent).getSavedIntent().getData().getScheme());

        // This push removes the access token and shows an alert; tapping its OK starts an activity
        // with extra.change_tab set to 3.
        push.loggedInElsewhere();
        Phone.settle(200);
        assertFalse("kicked out: the session is gone", AppPreferences.hasAccessToken(app));
        Dialog alert = Accounts.shownDialog();
        assertNotNull(alert);
        Phone.click(alert.findViewById(R.id.btn_ok));
        assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("extra.change_tab", -1));
    }

    /** The notification a push leaves opens the screen its type names; silent types leave none. */
    @Test
    public void pushTypesAreRoutedToTheirScreens() {
        Context app = Accounts.app();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushDriver push = new PushDriver(app);
        // Each row pairs a push type with where its notification leads: a String is the path of
        // the intent's data URI, and an Integer is the tab MainActivity receives in
        // extra.change_tab.
        Object[][] routes = {
                {PushDriver.APPLICATION_DECIDED, "/system/message"},
                {PushDriver.PUBLIC_KEY_CHANGED, "/key/manager/public/path"},
                {100501, "/repair/query/path"},
                {500101, 2},
                {PushDriver.WEATHER_CHANGED, 0},
        };
        for (Object[] route : routes) {
            // Cancelled before each push, so get(0) below is always this row's notification.
            nm.cancelAll();
            push.message((Integer) route[0], "Notice", "type " + route[0], null);
            Phone.settle(100);
            // get(0) throws if a type posts nothing, so every row in this table must leave a
            // notification.
            Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            if (route[1] instanceof String) {
                assertEquals(route[1], opens.getData().getPath());
            } else {
                assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
                assertEquals(route[1], opens.getIntExtra("extra.change_tab", -1));
            }
        }
        // After all five rows the stored count is exactly 1, not one per push.
        assertEquals("the decided application and the key change set the badge", 1, MessageCountStore.getSysMsgCount(app));

        nm.cancelAll();
        // These two types post no notification, as the check below shows.
        push.message(100101, "Bill", "A new announcement", null);
        push.message(300101, "Account", "Signed out", null);
        Phone.settle(100);
        assertTrue("announcements and sign-outs are not notified", shadowOf(nm).getAllNotifications().isEmpty());

        // With system notifications off, even a key-share push posts nothing; the setting is
        // turned back on so later tests start with notifications enabled.
        AppPreferences.setNotifySysMsg(app, false);
        push.keyShared("Bob", "Back door");
        Phone.settle(100);
        assertTrue("system notifications turned off", shadowOf(nm).getAllNotifications().isEmpty());
        AppPreferences.setNotifySysMsg(app, true);
    }

    /**
     * A board fragment that is added but has no view yet, or whose view is already gone, counts as
     * absent, so polls on this method wait until the board is actually on screen.
     */
    static AnnounceBoardFragment board(MainActivity main) {
        AnnounceBoardFragment b = (AnnounceBoardFragment) main.getSupportFragmentManager().findFragmentByTag("AnnounceBoard");
        return b != null && b.getView() != null ? b : null;
    }

    /** The read marks (/UnlockMessage/SetRead) this account sent, in the order sent. */
    List<Map<String, String>> marks() {
        // Marks are kept per account id; when there are none yet, an empty list is returned
        // instead of null, so callers can poll isEmpty() and index from the end.
        List<Map<String, String>> m = TestServer.get().state.readMarks.get(account.id);
        return m == null ? new ArrayList<>() : m;
    }

    /** A pushed announcement waits for the next door opening, then the board shows it. */
    @Test
    public void aPushedAnnouncementIsShownOnTheBoardAfterTheDoorOpens() {
        // The lock is paired so AdJobsTest.openDoor can open it later, which is the event that
        // releases the board.
        LockPeer lock = LockPeer.place("8C:DE:52:10:04:21", "0#0001A100000421");
        OpenDoorJobsTest.pair(lock, "0#0001A100000421");
        ActivityController<MainActivity> main = AdJobsTest.home();

        // The pushed announcement is stored at once, since getAnnounceList already holds it below,
        // but the board stays closed until a door opens.
        new PushDriver(Accounts.app()).message(100101, "Property", "No water on Friday from 9 to 12", null);
        Phone.settle(300);
        assertNull("the board waits for the door", board(main.get()));
        // The id is taken now, so the read mark sent later can be matched against it.
        String id = ((DBAnnounce) main.get().getAnnounceList().get(0)).getAnnounceId();

        AdJobsTest.openDoor(main, lock);
        Phone.until(() -> board(main.get()) != null, 10000);
        assertTrue(Phone.texts(main.get()).toString(), Phone.texts(main.get()).contains("No water on Friday from 9 to 12"));

        // Closing the board with back sends a read mark whose S3 field is this announcement's id;
        // after that, the local row is flagged as synced.
        main.get().onBackPressed();
        Phone.until(() -> main.get().getSupportFragmentManager().findFragmentByTag("AnnounceBoard") == null, 5000);
        Phone.until(() -> !marks().isEmpty(), 5000);
        assertEquals(id, marks().get(0).get("S3"));
        Phone.until(() -> DaoManager.getInstance(Accounts.app()).getAnnounceDao().load(id).getIsSynced(), 5000);
    }

    /** Of two announcements pushed before the door opens, the board shows both and reports both once seen. */
    @Test
    public void everyUnreadAnnouncementIsShownOnTheBoard() {
        LockPeer lock = LockPeer.place("8C:DE:52:10:04:22", "0#0001A100000422");
        OpenDoorJobsTest.pair(lock, "0#0001A100000422");
        // Announcements left by earlier tests are deleted, so exactly the two pushed here are
        // unread and the pager holds 2 pages.
        DaoManager.getInstance(Accounts.app()).getAnnounceDao().deleteAll();
        ActivityController<MainActivity> main = AdJobsTest.home();
        PushDriver push = new PushDriver(Accounts.app());
        push.message(100101, "Property", "Lift service on Monday", null);
        push.message(100101, "Property", "No water on Friday from 9 to 12", null);
        Phone.settle(300);

        AdJobsTest.openDoor(main, lock);
        Phone.until(() -> board(main.get()) != null, 10000);
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Phone.texts(main.get()).contains("Lift service on Monday"));
        // The second announcement's text is only looked for after the pager has moved to it.
        pager.setCurrentItem(1);
        Phone.settle(300);
        assertTrue(Phone.texts(main.get()).contains("No water on Friday from 9 to 12"));

        main.get().onBackPressed();
        Phone.until(() -> !marks().isEmpty(), 5000);
        // Both announcement ids go into one mark, joined by commas; for example "x,y" splits into
        // 2.
        assertEquals(2, marks().get(0).get("S3").split(",").length);
        // Waits until no stored announcement is left with IsSynced false.
        Phone.until(() -> DaoManager.getInstance(Accounts.app()).getAnnounceDao().queryBuilder()
                .where(com.dorsario.lock.db.dao.DBAnnounceDao.Properties.IsSynced.eq(false)).list().isEmpty(), 5000);
    }

    /**
     * The board's rules: only the pages seen are reported (S1 banners, S2 messages, S3 announcements)
     * and seen messages are marked read; an item already reported is not reported again; a banner opens
     * its link and a voice message plays and counts down.
     */
    @Test
    public void onlySeenBoardItemsAreReportedAndReadOnce() {
        // Started directly, with no paired lock; the board is fed by an event below instead of by
        // pushes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Accounts.app(), MainActivity.class)).setup();
        String base = TestServer.get().baseUrl();
        // Four board items: a banner with an image and a link, a voice message with a file URL, a
        // text message, and an announcement whose last constructor flag is true; the S3 assertion
        // below treats that announcement as already reported.
        DBBanner banner = new DBBanner("b1", base + "/img/banner/b1.png", "https://example.org/fair", 1700000000L, false);
        DBMessage voice = new DBMessage("m1", 2, null, base + "/files/hello.amr", 3, account.id, 1700000000L, false, false);
        DBMessage text = new DBMessage("m2", 0, "Back at six", null, 0, account.id, 1700000000L, false, false);
        DBAnnounce old = new DBAnnounce("a1", "Lift service on Monday", 1700000000L, true);
        // Registers the voice file with the shadow media player as 3000 ms long, so the player can
        // prepare it without fetching real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getFileUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // What the board is fed with; it opens when the open-door ad flow releases it.
        EventBusHelper.getInstance().post(new MessageEvent(new ArrayList<>(Arrays.asList(banner, voice, text, old))));
        Phone.settle(200);
        // When the open-door ad flow is waiting, the activity exposes a listener, and closing it
        // releases the board; when the listener is null, the board opens without this step.
        if (main.get().getAnnounceListener() != null) {
            main.get().getAnnounceListener().onAnnounceClosed();
        }
        Phone.until(() -> board(main.get()) != null, 5000);
        ViewPager pager = main.get().findViewById(R.id.view_pager);

        View bannerPage = pageOf(pager, 0);
        // The banner image loads from the test server in the background, so the click waits until
        // the ImageView has a drawable.
        Phone.until(() -> ((android.widget.ImageView) bannerPage.findViewById(R.id.iv_banner)).getDrawable() != null, 5000);
        Phone.click(bannerPage.findViewById(R.id.iv_banner));
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("https://example.org/fair", page.getStringExtra(WebViewFragment.EXTRA_URL));

        // Jumps without smooth scrolling, so page 1 is in place after a short settle.
        pager.setCurrentItem(1, false);
        Phone.settle(300);
        View voicePage = pageOf(pager, 1);
        Phone.click(voicePage.findViewById(R.id.btn_play));
        // The play button is disabled right after the tap; after 1.1 s the time label reads "1s"
        // and the button is enabled again.
        assertFalse("no second tap for a second", voicePage.findViewById(R.id.btn_play).isEnabled());
        assertEquals(voice.getFileUrl(), AudioPlayerManager.getInstance().getCurUrl());
        Phone.settle(1100);
        assertEquals("1s", ((TextView) voicePage.findViewById(R.id.tv_audio_time)).getText().toString());
        assertTrue(voicePage.findViewById(R.id.btn_play).isEnabled());

        // Moves straight to the announcement page without the pager ever resting on page 2, so the
        // text message is never seen.
        pager.setCurrentItem(3);
        Phone.settle(300);
        main.get().onBackPressed();
        Phone.until(() -> main.get().getSupportFragmentManager().findFragmentByTag("AnnounceBoard") == null, 5000);
        Phone.until(() -> !marks().isEmpty(), 5000);
        // The newest mark holds only the banner in S1 and the voice message in S2; S3 is empty
        // because the announcement was already reported.
        Map<String, String> sent = marks().get(marks().size() - 1);
        assertEquals("b1", sent.get("S1"));
        assertEquals("m1", sent.get("S2"));
        assertEquals("the announcement was reported before", "", sent.get("S3"));
        Phone.until(() -> DaoManager.getInstance(Accounts.app()).getMessageDao().load("m1") != null
                && DaoManager.getInstance(Accounts.app()).getMessageDao().load("m1").getIsRead(), 5000);
        // The text message was never stored, because only seen messages are written to the message
        // table and marked read.
        assertNull("the text message was never turned to", DaoManager.getInstance(Accounts.app()).getMessageDao().load("m2"));
    }

    /** The page views in the order the pager made them (pages 0..2 at once, the next ones as it moves). */
    static View pageOf(ViewPager pager, int index) {
        // Children are counted in the order the pager created them, not by adapter position; an
        // index beyond the pages created so far gives null.
        return pager.getChildAt(index);
    }
}
