/*
 * Adapts WebGuideActivity's DestroyListener so that, when the activity reports destruction, the
 * captured AdRequestCallback runs onGuideDestroyed with the AdItemBean fixed at creation.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.activities.WebGuideActivity;
import com.dorsario.lock.ad.bean.AdItemBean;

final /* synthetic */ class WebGuideDestroyListener implements WebGuideActivity.DestroyListener {
    private final AdRequestCallback callback;
    private final AdItemBean item;

    private WebGuideDestroyListener(AdRequestCallback adRequestCallback, AdItemBean adItemBean) {
        this.callback = adRequestCallback;
        this.item = adItemBean;
    }

    public static WebGuideActivity.DestroyListener create(AdRequestCallback adRequestCallback, AdItemBean adItemBean) {
        return new WebGuideDestroyListener(adRequestCallback, adItemBean);
    }

    @Override
    public void onDestroy() {
        // The item is the one given to create rather than anything read at destroy time, so each
        // listener always reports the same ad item.
        this.callback.onGuideDestroyed(this.item);
    }
}
