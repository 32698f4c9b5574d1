/*
 * Singleton that owns at most one MediaPlayer together with the URL, listener and started flag
 * that belong to it; every public method and every player callback synchronizes on the instance.
 * play tears down the previous player, prepares the new one asynchronously and starts it from
 * onPrepared. Completion, an error, stop and a failed setDataSource all end in release, which
 * clears the shared state. Callbacks compare their player with the current one, so events from a
 * replaced player are dropped.
 */
package com.dorsario.lock.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alibaba.doraemon.audio.OnPlayListener;

import java.io.IOException;

/**
 * Plays one voice message at a time from its URL and reports to the listener of that message.
 * Play states: 1 started, 2 paused, 3 stopped, 5 resumed, 6 finished.
 */
public final class AudioPlayerManager {
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_RESUMED = 5;
    public static final int STATE_COMPLETED = 6;

    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();

    private MediaPlayer player;
    private String curUrl;
    private OnPlayListener listener;
    private boolean started;

    private AudioPlayerManager() {
    }

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getCurUrl() {
        return curUrl;
    }

    public synchronized boolean isCurUrl(String url) {
        return curUrl != null && curUrl.equals(url);
    }

    /** True once the current audio has begun playing (and until it is stopped). */
    public synchronized boolean hasStarted() {
        return started;
    }

    public synchronized boolean isPlaying() {
        // Requires started, so a player still preparing never counts as playing.
        return player != null && started && player.isPlaying();
    }

    /** Stops what is playing and plays url, loaded in the background. */
    public synchronized void play(final String url, OnPlayListener playListener) {
        // If the old track had begun, stopping first reports STATE_STOPPED to the old listener
        // before curUrl and listener are overwritten.
        stop();
        curUrl = url;
        listener = playListener;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (listener != null) {
            listener.onRequestStart(url);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (AudioPlayerManager.this) {
                    // A late prepare of a player already replaced by another play call is ignored,
                    // so that player is never started.
                    if (mp != player) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRequestFinsh(url, 0);
                    }
                    mp.start();
                    started = true;
                    report(STATE_STARTED);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AudioPlayerManager.this) {
                    if (mp == player) {
                        report(STATE_COMPLETED);
                        // Report comes before release, because release clears the listener that
                        // report uses.
                        release();
                    }
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                synchronized (AudioPlayerManager.this) {
                    if (mp == player) {
                        if (listener != null) {
                            listener.onPlayErrorListener(url, what, "error " + what + "/" + extra);
                        }
                        release();
                    }
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion for it.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            if (listener != null) {
                listener.onPlayErrorListener(url, -1, e.getMessage());
            }
            release();
        }
    }

    public synchronized void pause(String url) {
        // A pause for a URL other than the current one, or while preparing or already paused, does
        // nothing.
        if (isCurUrl(url) && isPlaying()) {
            player.pause();
            report(STATE_PAUSED);
        }
    }

    public synchronized void resume(String url) {
        // Resume needs a player that has started and is now paused; started is false before
        // onPrepared, so an early resume is ignored.
        if (isCurUrl(url) && player != null && started && !player.isPlaying()) {
            player.start();
            report(STATE_RESUMED);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            // Captured before release resets started; a player still preparing is released without
            // stop() or a STATE_STOPPED report.
            boolean wasStarted = started;
            if (wasStarted) {
                player.stop();
            }
            if (wasStarted) {
                report(STATE_STOPPED);
            }
            release();
        }
    }

    private void report(int state) {
        if (listener != null) {
            listener.onPlayStateListener(curUrl, state);
        }
    }

    /**
     * Resets every field to its state after construction; curUrl becomes null, so isCurUrl is
     * false for any URL afterwards.
     */
    private void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        curUrl = null;
        listener = null;
        started = false;
    }
}
