/*
 * Plays one video URL in a looping VideoView. start packs the URL and a landscape flag into the
 * intent; onCreate locks the orientation, loads the URL with media controls attached, and hides
 * the progress bar once the player is prepared.
 */
package com.dorsario.lock.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorsario.component.base.BaseActivity;
import com.dorsario.lock.lite.R;

public class SimpleVideoPlayerActivity extends BaseActivity {


    public static void start(Context context, String url, boolean landscape) {
        Intent intent = new Intent(context, SimpleVideoPlayerActivity.class);
        intent.putExtra("extra_data", url);
        intent.putExtra("extra_data_screen", landscape);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and setContentView, so the layout is
        // inflated after the orientation has been chosen.
        if (getIntent().getBooleanExtra("extra_data_screen", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_video_fragment);
        String videoUrl = getIntent().getStringExtra("extra_data");
        // A missing or empty URL closes the activity at once without showing anything.
        if (TextUtils.isEmpty(videoUrl)) {
            finish();
        } else {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            VideoView videoView = (VideoView) findViewById(R.id.video_view);
            videoView.setVideoURI(Uri.parse(videoUrl));

            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // With looping on, the player restarts at the end instead of completing, so
                    // the completion callback is normally not reached.
                    mp.setLooping(true);
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            });
            videoView.setOnCompletionListener(SimpleVideoPlayerActivity::onPlaybackComplete);
        }
    }

    static void onPlaybackComplete(MediaPlayer mp) {
    }
}
