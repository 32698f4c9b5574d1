/*
 * Click listener for the skip button shown with an ad. Each click calls onSkipClicked, which
 * leaves the splash at most once.
 */
package com.dorsario.lock.ui.login;

import android.view.View;

/**
 * 点击广告跳过时的监听器
 */
final class SkipClickListener implements View.OnClickListener {

    private final WelcomeActivity activity;

    private SkipClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WelcomeActivity activity) {
        return new SkipClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onSkipClicked(v);
    }
}
