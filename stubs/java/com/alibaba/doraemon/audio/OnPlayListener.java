// Stand-in for com.alibaba.doraemon.audio.OnPlayListener (Alibaba's internal audio SDK, not served by
// any registry): the listener an audio player reports to, with its five callbacks. The first argument
// of each is the id (url) of the audio concerned.
package com.alibaba.doraemon.audio;

public interface OnPlayListener {
    void onRequestStart(String audioId);

    void onRequestFinsh(String audioId, int result);

    void onPlayStateListener(String audioId, int state);

    void onProgressListener(String audioId, int position, int duration);

    void onPlayErrorListener(String audioId, int errorCode, String errorMessage);
}
