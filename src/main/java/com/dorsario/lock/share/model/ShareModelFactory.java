/*
 * Single entry point for building an OriginalShareModel; every argument passes through unchanged
 * except the title.
 */
package com.dorsario.lock.share.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorsario.lock.share.ShareManager;

/**
 * Builds the content to share; a missing title becomes the app's name.
 */
public final class ShareModelFactory {

    private ShareModelFactory() {
    }

    public static OriginalShareModel create(ShareManager.Type type, String title, String summary, String link,
                                            Bitmap thumb, Context context) {
        String shareTitle = title;
        // A null or empty title is replaced only when a Context is given; with no Context it stays
        // as passed, null or empty.
        if ((shareTitle == null || shareTitle.length() == 0) && context != null) {
            shareTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return new OriginalShareModel(type, shareTitle, summary, link, thumb);
    }
}
