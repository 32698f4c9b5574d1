/*
 * Declares two callbacks for closed ad pages, plus two static handlers that only log the result of
 * a dismiss report.
 */
package com.dorsario.lock.ad;

import android.util.Log;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.ad.bean.AdItemBean;

/**
 * Told when a page opened for an ad is closed, so that the ad can be shown again. The static
 * handlers take the answer of the request that reports an ad as dismissed.
 */
public interface AdRequestCallback {

    void onWebViewDestroyed(AdItemBean item);

    void onGuideDestroyed(AdItemBean item);

    static void onDismissResponse(ApiResponse response) {
        // Logs true only for a non-null response whose isSuccess holds.
        Log.i("AdManager", "dismiss reported: " + (response != null && response.isSuccess()));
    }

    static void onDismissError(Throwable throwable) {
        Log.w("AdManager", "dismiss report failed", throwable);
    }
}
