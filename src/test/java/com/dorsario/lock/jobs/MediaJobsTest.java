package com.dorsario.lock.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 53: the video player, opened by a terminus://app/play_video link. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @BeforeClass
    public static void backend() {
        TestServer.get();
    }

    @After
    public void signOutAfter() {
        Accounts.signOut();
    }

    @Test
    public void aVideoLinkPlaysTheVideoInLandscape() {
        Accounts.signIn();
        String video = TestServer.get().baseUrl() + "/files/intro.mp4";
        Activity launcher = LinkJobsTest.follow("terminus://app/play_video?url=" + video, false);
        Activity player = Phone.launch(shadowOf(launcher).getNextStartedActivity());
        assertTrue(player instanceof SimpleVideoPlayerActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(video, shadowOf(view).getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(player.isFinishing());

        Activity empty = Accounts.start(c -> SimpleVideoPlayerActivity.start(c, "", false));
        assertTrue("no url: the player closes", empty.isFinishing());
    }
}
