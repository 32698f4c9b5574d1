/*
 * Image target given to the ad cache when the splash view is bound. When the cache selects an ad,
 * it hands that bean and the captured view to WelcomeActivity.showAd.
 */
package com.dorsario.lock.ui.login;

import android.widget.ImageView;

import com.dorsario.lock.ad.AdCacheManager;
import com.dorsario.lock.ad.bean.AdBean;

/**
 * 广告显示时的回调
 */
final class AdShowCallback implements AdCacheManager.AdImageTarget  {

    private final WelcomeActivity activity;
    private final ImageView view;

    private AdShowCallback(WelcomeActivity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    public static AdCacheManager.AdImageTarget create(WelcomeActivity activity, ImageView view) {
        return new AdShowCallback(activity, view);
    }

    @Override
    public void onAdSelected(AdBean adBean) {
        activity.showAd(view, adBean);
    }
}
