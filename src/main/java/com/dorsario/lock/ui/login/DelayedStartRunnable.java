/*
 * Runnable posted once from the welcome activity's onResume after 100 ms. When run, it calls
 * onSplashReady to start the version check.
 */
package com.dorsario.lock.ui.login;

//延迟进入到下一个界面
final class DelayedStartRunnable implements Runnable {


    private final WelcomeActivity activity;

    private DelayedStartRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(WelcomeActivity activity) {
        return new DelayedStartRunnable(activity);
    }

    @Override
    public void run() {
        activity.onSplashReady();
    }
}
