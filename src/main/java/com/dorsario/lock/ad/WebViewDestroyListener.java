/*
 * Adapts WebViewFragment's WebViewDestroyCallback so that, when the fragment reports destruction,
 * the captured AdRequestCallback runs onWebViewDestroyed with the AdItemBean fixed at creation.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.AdItemBean;
import com.dorsario.lock.webkit.WebViewFragment;

final /* synthetic */ class WebViewDestroyListener implements WebViewFragment.WebViewDestroyCallback {
    private final AdRequestCallback callback;
    private final AdItemBean item;

    private WebViewDestroyListener(AdRequestCallback adRequestCallback, AdItemBean adItemBean) {
        this.callback = adRequestCallback;
        this.item = adItemBean;
    }

    public static WebViewFragment.WebViewDestroyCallback create(AdRequestCallback adRequestCallback, AdItemBean adItemBean) {
        return new WebViewDestroyListener(adRequestCallback, adItemBean);
    }

    @Override
    public void onDestroy() {
        // The item is the one given to create rather than anything read at destroy time, so each
        // callback always reports the same ad item.
        this.callback.onWebViewDestroyed(this.item);
    }
}
