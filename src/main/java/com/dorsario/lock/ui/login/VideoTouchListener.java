/*
 * Singleton touch listener on the intro video layout. It forwards to the static onVideoTouch,
 * whose true result consumes each touch that reaches the layout.
 */
package com.dorsario.lock.ui.login;

import android.view.MotionEvent;
import android.view.View;

//视频触摸监听事件
final class VideoTouchListener implements View.OnTouchListener {

    private static final VideoTouchListener INSTANCE = new VideoTouchListener();

    private VideoTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return WelcomeActivity.onVideoTouch(v, event);
    }
}
