/*
 * Contract each share channel implements. isAvailable tells whether the channel can be offered,
 * and toShareModel wraps the user's content for it. share sends that wrapped model and reports
 * through ShareCallback, and release drops whatever the channel holds.
 */
package com.dorsario.lock.share;

import android.content.Context;
import android.content.Intent;

import com.dorsario.lock.share.model.BaseShareModel;
import com.dorsario.lock.share.model.OriginalShareModel;

/**
 * One share channel (SMS, WeChat, QQ).
 */
public interface ShareProvider {
    void onPrepare(Context context);

    boolean isAvailable(Context context);

    void share(Context context, BaseShareModel model, ShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    int getIconRes();

    int getNameRes();

    ShareManager.ShareType getShareType();

    /** The content in the form this channel sends. */
    BaseShareModel toShareModel(OriginalShareModel shareModel);
}
