/*
 * Robolectric tests on a 360×640 dp xhdpi screen with native graphics, all against one TestServer
 * that is started before the class runs. Each test starts activities through Accounts.start or a
 * followed link, then checks their views, intents and toasts. Phone.until and Phone.settle advance
 * time for asynchronous loading and delayed work. Sign-in state is cleared after every test.
 */
package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.VideoView;

import com.dorsario.lock.Phone;
import com.dorsario.lock.TestServer;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.video.SimpleVideoPlayerActivity;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.lock.BleTestFragment;
import com.dorsario.lock.TestListFragment;
import com.dorsario.lock.UiFragment;
import com.dorsario.lock.activities.GuideActivity;
import com.dorsario.lock.enlarge.model.ImageInfo;
import com.dorsario.lock.enlarge.picture.PreviewImageActivity;
import com.dorsario.lock.fragments.GuideFragment;
import com.dorsario.lock.home.MainActivity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The video player (opened by a terminus://app/play_video link), the image preview, the
 * first-run guide and the debug screens (pull-to-refresh list, custom views, repeated unlock).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    @BeforeClass
    public static void backend() {
        // Starts the shared backend once, so every test can build URLs from its baseUrl.
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        // Signing out after each test keeps sign-in state from leaking into the next one.
        Accounts.signOut();
    }

    @Test
    public void aVideoLinkPlaysTheVideoInLandscape() {
        Accounts.signIn();
        String video = TestServer.get().baseUrl() + "/files/intro.mp4";
        // The video URL is appended to the link's url parameter without encoding.
        Activity launcher = LinkJobsTest.follow("terminus://app/play_video?url=" + video, false);
        // Following the link records the player as the launcher's next started activity, and
        // Phone.launch creates it.
        Activity player = Phone.launch(shadowOf(launcher).getNextStartedActivity());
        assertTrue(player instanceof SimpleVideoPlayerActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(video, shadowOf(view).getVideoURIString());
        // The progress bar is expected to still show while the video loads.
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(player.isFinishing());

        // An empty url makes the player finish at once.
        Activity empty = Accounts.start(c -> SimpleVideoPlayerActivity.start(c, "", false));
        assertTrue("no url: the player closes", empty.isFinishing());
    }

    /**
     * A picture list opens full screen at the given picture; a tap on it closes the preview. The guide
     * (WelcomeActivity forces needsGuide off, so it is started as any caller would) leads to the home screen.
     */
    @Test
    public void picturesOpenFullScreenAndTheGuideLeadsIntoTheApp() {
        ArrayList<ImageInfo> pictures = new ArrayList<>();
        // Two pictures, both served by the test server.
        for (String name : new String[]{"door.png", "hall.png"}) {
            ImageInfo info = new ImageInfo();
            info.url = TestServer.get().baseUrl() + "/img/repair/" + name;
            pictures.add(info);
        }
        Activity preview = Accounts.start(c -> c.startActivity(new Intent(c, PreviewImageActivity.class)
                .putParcelableArrayListExtra("data", pictures).putExtra("index", 1)));
        ViewPager pager = preview.findViewById(R.id.bi_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.cpi_indicator).getVisibility());
        uk.co.senab.photoview.PhotoView page = (uk.co.senab.photoview.PhotoView) pager.getChildAt(0);
        // Waits up to 5 s for the picture to load from the server before tapping it.
        Phone.until(() -> page.getDrawable() != null, 5000);
        // Calls the tap listener directly at (10, 10) instead of simulating a touch.
        page.getOnViewTapListener().onViewTap(page, 10, 10);
        assertTrue(preview.isFinishing());

        Activity guide = Accounts.start(c -> c.startActivity(new Intent(c, GuideActivity.class)));
        ViewPager pages = guide.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        View first = pages.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_jump).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_enter).getVisibility());
        // Switches to the last page without animation, then settles so its views update.
        pages.setCurrentItem(1, false);
        Phone.settle(300);
        // The pager's child order need not match page order after switching, so the page whose
        // enter button is visible is taken as the last page.
        View last = pages.getChildAt(0).findViewById(R.id.btn_enter).getVisibility() == View.VISIBLE
                ? pages.getChildAt(0) : pages.getChildAt(1);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.iv_jump).getVisibility());
        Phone.click(last.findViewById(R.id.btn_enter));
        assertTrue(guide.isFinishing());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Enter finishes the guide and starts MainActivity with the action "open_door".
        assertEquals("open_door", home.getAction());
    }

    /** The debug screens open in the title-bar host, as TestListFragment.launch opens its list. */
    @Test
    public void debugScreensRunInTheirHost() {
        Activity list = Accounts.start(TestListFragment::launch);
        TestListFragment rows = Accounts.hosted(list, TestListFragment.class);
        // The list fills asynchronously, so the test waits up to 10 s for all 13 rows.
        Phone.until(() -> rows.getListAdapter() != null && rows.getListAdapter().getCount() == 13, 10000);
        assertTrue(ShareSteps.rows(list).startsWith("[1111"));

        Activity ui = Accounts.start(c -> c.startActivity(TitleBarFragmentActivity.createIntent(c, "UI", null, UiFragment.class)));
        assertNotNull(ui.findViewById(R.id.calendar_view));

        Activity guidePage = Accounts.start(c -> c.startActivity(TitleBarFragmentActivity.createIntent(c, "Guide",
                GuideFragment.newInstance(R.layout.layout_guide2).getArguments(), GuideFragment.class)));
        assertNotNull(Accounts.hosted(guidePage, GuideFragment.class).getView());

        Activity bleTest = Accounts.start(c -> c.startActivity(TitleBarFragmentActivity.createIntent(c, "BLE test", null,
                BleTestFragment.class)));
        TextView times = bleTest.findViewById(R.id.tv_times);
        Phone.click(bleTest.findViewById(R.id.btn_start_test));
        // With no key chosen, a toast appears, yet the button still switches to its stop state and
        // the counter starts at 0.
        assertEquals("no key chosen yet", "还没选择钥匙，点击右上角菜单选择钥匙", ShadowToast.getTextOfLatestToast());
        assertEquals("Stop test", ((TextView) bleTest.findViewById(R.id.btn_start_test)).getText().toString());
        assertTrue(times.getText().toString().startsWith("共测试:0次"));
        // A dropped connection while testing queues the next attempt 6 s later.
        bleTest.sendBroadcast(new Intent("BLEConnection.auto.conn"));
        // 6200 ms covers the 6 s delay before the queued attempt runs.
        Phone.settle(6200);
        String log = ((TextView) bleTest.findViewById(R.id.tv_log)).getText().toString();
        // split with limit -1 keeps trailing empty parts, so the number of occurrences is length
        // minus 1. For example, "a x a" split on "a" gives ["", " x ", ""], length 3, so 2
        // occurrences. Attempt 1's start line must appear twice.
        assertEquals(log, 2, log.split("开始测试 time : 1", -1).length - 1);
        // A second tap stops testing: the button returns to "Start test" and the log gains the
        // stop marker.
        Phone.click(bleTest.findViewById(R.id.btn_start_test));
        assertEquals("Start test", ((TextView) bleTest.findViewById(R.id.btn_start_test)).getText().toString());
        assertTrue(((TextView) bleTest.findViewById(R.id.tv_log)).getText().toString().contains("已停止"));
    }
}
