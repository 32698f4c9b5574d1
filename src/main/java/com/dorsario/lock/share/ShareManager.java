/*
 * Holds one lazily created provider per ShareType and the callback of the share in progress. Both
 * are static so any component can reach them. Every accessor is synchronized on the class because
 * that state is shared.
 */
package com.dorsario.lock.share;

import android.content.Context;

import com.dorsario.lock.share.qq.QQShareProvider;
import com.dorsario.lock.share.sms.SMSPackageManager;
import com.dorsario.lock.share.wx.WXShareProvider;

import java.util.EnumMap;
import java.util.Map;

/**
 * The share channels and the callback of the share in progress (WeChat answers it later, in
 * WXEntryActivity).
 */
public final class ShareManager {

    /** What is shared: plain text, or a web page (title, summary, link, thumbnail). */
    public enum Type {
        TEXT, WEB_PAGE
    }

    /** Where it is shared to. */
    public enum ShareType {
        SMS, WX, WX_TIMELINE, QQ_FRIEND
    }

    /**
     * Cache that gives each ShareType at most one provider for the life of the process.
     */
    private static final Map<ShareType, ShareProvider> providers = new EnumMap<>(ShareType.class);
    private static ShareCallback currentCallback;

    private ShareManager() {
    }

    public static synchronized ShareProvider getProvider(ShareType type) {
        ShareProvider provider = providers.get(type);
        // WX and WX_TIMELINE both take the default branch but get separate instances, each built
        // with its own type.
        if (provider == null) {
            switch (type) {
                case SMS:
                    provider = new SMSPackageManager(type);
                    break;
                case QQ_FRIEND:
                    provider = new QQShareProvider(type);
                    break;
                default:
                    provider = new WXShareProvider(type);
                    break;
            }
            providers.put(type, provider);
        }
        return provider;
    }

    /**
     * Package-private, so code outside this package can read the callback but not replace it.
     */
    static synchronized void setShareCallback(ShareCallback callback) {
        currentCallback = callback;
    }

    /** The callback of the share in progress; one that ignores the result when there is none. */
    public static synchronized ShareCallback getShareCallback(Context context) {
        // Nothing here clears the field, so after the first share this returns the latest
        // registered callback.
        if (currentCallback != null) {
            return currentCallback;
        }
        // Before any share, callers get a callback that does nothing, so they need no null check.
        return new ShareCallback() {
            @Override
            public void onComplete(Object result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ShareErrorEvent event) {
            }
        };
    }
}
