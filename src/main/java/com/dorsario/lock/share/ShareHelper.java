/*
 * Single entry point for sharing. It looks up the channel's provider in ShareManager and registers
 * a callback that toasts the outcome. It then takes the provider through prepare, an availability
 * check, model conversion and the share itself.
 */
package com.dorsario.lock.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dorsario.lock.share.model.BaseShareModel;
import com.dorsario.lock.share.model.OriginalShareModel;

/**
 * Shares a model to one channel and tells the user how it went.
 */
public final class ShareHelper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ShareHelper instance;

    private final Context context;

    private ShareHelper(Context context) {
        // Keeps the application context rather than the caller's, and the first caller's context
        // is the one used.
        this.context = context.getApplicationContext();
    }

    public static ShareHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper(context);
                }
            }
        }
        return instance;
    }

    public void share(Activity activity, OriginalShareModel model, ShareManager.ShareType type) {
        ShareProvider provider = ShareManager.getProvider(type);
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onComplete(Object result) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ShareErrorEvent event) {
                Toast.makeText(context, event.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Registered before sharing, so a result delivered later elsewhere can reach it through
        // ShareManager.getShareCallback. Each share replaces the previous callback.
        ShareManager.setShareCallback(callback);
        // Preparation runs before the availability check.
        provider.onPrepare(activity);
        if (!provider.isAvailable(activity)) {
            callback.onError(new ShareErrorEvent(ShareErrorEvent.NOT_AVAILABLE));
            return;
        }
        // A null model reaches the provider as null instead of being converted.
        BaseShareModel shareModel = model == null ? null : provider.toShareModel(model);
        provider.share(activity, shareModel, callback);
    }
}
