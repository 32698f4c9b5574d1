/*
 * Runs a focus loop on a main-thread handler. start clears stopped and asks the camera to focus,
 * onAutoFocus schedules the next request after INTERVAL_MS, and stop cancels both the pending
 * request and any in flight. The stopped and focusing flags are shared by all methods, which are
 * synchronized on the instance.
 */
package com.dorsario.component.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps a camera in auto focus mode focused: it asks for focus, and two seconds after each
 * result asks again, until stop. Cameras in another focus mode focus on their own and are left
 * alone.
 */
public class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final long INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as true, so nothing happens until start is called.
     */
    private boolean stopped = true;
    /**
     * Set while a focus request is in flight, so a second request is not issued before its
     * callback arrives.
     */
    private boolean focusing;
    /**
     * A single Runnable instance, so removeCallbacks in stop can find and drop every pending post.
     */
    private final Runnable focusTask = this::focus;

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        // Only the auto and macro modes need explicit autoFocus calls; any other mode turns the
        // loop off.
        this.useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)
                || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    public synchronized void start() {
        stopped = false;
        focus();
    }

    private synchronized void focus() {
        if (!useAutoFocus || stopped || focusing) {
            return;
        }
        try {
            camera.autoFocus(this);
            focusing = true;
        } catch (RuntimeException e) {
            // The preview may have stopped in between; try again later.
            handler.postDelayed(focusTask, INTERVAL_MS);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        focusing = false;
        if (!stopped) {
            handler.postDelayed(focusTask, INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        if (useAutoFocus && focusing) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException ignored) {
                // the camera is already released
            }
            focusing = false;
        }
    }
}
