// Stand-in for the Baidu Map SDK (com.baidu.lbsyun:BaiduMapSDK_Map, not served by any registry):
// SDKInitializer. The app uses the SDK only for distance maths (utils.DistanceUtil), which needs no
// map engine or key check, so initializing only validates its argument as the real call does.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }
}
