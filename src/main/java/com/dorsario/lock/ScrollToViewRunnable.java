/*
 * Holds a ScrollView and a View, so the scroll can be posted and run later. When run, it calls the
 * static BleTestFragment.scrollToBottom with the pair.
 */
package com.dorsario.lock;

import android.view.View;
import android.widget.ScrollView;

final class ScrollToViewRunnable implements Runnable {
    private final ScrollView scrollView;
    private final View view;

    private ScrollToViewRunnable(ScrollView scrollView, View view) {
        this.scrollView = scrollView;
        this.view = view;
    }

    public static Runnable create(ScrollView scrollView, View view) {
        return new ScrollToViewRunnable(scrollView, view);
    }

    @Override
    public void run() {
        BleTestFragment.scrollToBottom(this.scrollView, this.view);
    }
}
