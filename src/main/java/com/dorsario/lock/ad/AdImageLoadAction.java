/*
 * Action that receives a decoded Bitmap and shows it by calling the manager's showLoadedImage with
 * the ad id, ImageView and target that were fixed when the action was created.
 */
package com.dorsario.lock.ad;

import android.graphics.Bitmap;
import android.widget.ImageView;

import rx.functions.Action1;

final /* synthetic */ class AdImageLoadAction implements Action1 {
    private final AdCacheManager manager;
    private final ImageView imageView;
    private final long adId;
    private final AdCacheManager.AdImageTarget target;

    /**
     * The id comes before the view in the parameter list, but each value is stored in its matching
     * field, so argument order at create must follow this signature.
     */
    private AdImageLoadAction(AdCacheManager adCacheManager, long j, ImageView imageView, AdCacheManager.AdImageTarget adImageTarget) {
        this.manager = adCacheManager;
        this.adId = j;
        this.imageView = imageView;
        this.target = adImageTarget;
    }

    public static Action1 create(AdCacheManager adCacheManager, long j, ImageView imageView, AdCacheManager.AdImageTarget adImageTarget) {
        return new AdImageLoadAction(adCacheManager, j, imageView, adImageTarget);
    }

    @Override
    public void call(Object obj) {
        // Only the Bitmap changes from call to call; every other argument comes from the final
        // fields, so each instance serves one view and one ad id.
        this.manager.showLoadedImage(this.adId, this.imageView, this.target, (Bitmap) obj);
    }
}
