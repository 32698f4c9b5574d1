/*
 * Singleton completion listener for the intro video. It keeps no activity reference and forwards
 * the player to the static onVideoCompleted hook.
 */
package com.dorsario.lock.ui.login;

import android.media.MediaPlayer;

/**
 * 视频播放结束（只有结束时，才调用）
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private static final VideoCompletionListener INSTANCE = new VideoCompletionListener();

    private VideoCompletionListener() {
    }

    public static MediaPlayer.OnCompletionListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        WelcomeActivity.onVideoCompleted(mp);
    }
}
