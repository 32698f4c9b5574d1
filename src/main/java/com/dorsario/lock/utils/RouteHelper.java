/*
 * toUri normalizes a page path with RouteMapper before building the app link, so "system/message"
 * and "/system/message" give the same URI.
 */
package com.dorsario.lock.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorsario.lock.home.MainActivity;

/**
 * Links to the app's own pages.
 */
public final class RouteHelper {

    private RouteHelper() {
    }

    /** The app link of a page path, e.g. "/system/message" gives terminus://…/system/message. */
    public static Uri toUri(String path) {
        return LinkUtils.terminusUri(RouteMapper.toPath(path));
    }

    /** Brings the home screen to the front on the given tab. */
    public static void navigate(Activity activity, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing home screen, closing the activities above
        // it and handing it the intent, so the tab extra reaches the running instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra.change_tab", tab);
        activity.startActivity(intent);
    }
}
