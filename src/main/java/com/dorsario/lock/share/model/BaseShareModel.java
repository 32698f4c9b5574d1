/*
 * Pairs one OriginalShareModel with the share type of the channel that built it in toShareModel.
 */
package com.dorsario.lock.share.model;

import com.dorsario.lock.share.ShareManager;

/**
 * The content as one channel sends it.
 */
public class BaseShareModel {
    private final ShareManager.ShareType shareType;
    public OriginalShareModel model;

    public BaseShareModel(ShareManager.ShareType shareType) {
        this.shareType = shareType;
    }
}
