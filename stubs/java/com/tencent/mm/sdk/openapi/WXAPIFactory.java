// Stand-in for the WeChat SDK, old package (libammsdk.jar, not served by any registry): WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, unlike the real SDK, which checks the WeChat app's
        // signature.
        return new WXApiImplV10(context, appId);
    }
}
