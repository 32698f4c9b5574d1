// Stand-in for the WeChat SDK, old package (libammsdk.jar, not served by any registry): the IWXAPI
// implementation. The WeChat app and its sign-in service are not rebuilt. "Installed" means the
// package com.tencent.mm is installed on the device, as in the real SDK. sendReq does not answer by
// itself: it records the request (sentRequests()), and the answer arrives the way WeChat delivers it,
// as an intent to the app's WXEntryActivity whose extras are a response's toBundle(); handleIntent
// reads such an intent and passes the response (sign-in or share) to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXApiImplV10 implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    private final Context context;
    private final String appId;

    WXApiImplV10(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /** The requests sent so far, oldest first, for a driver playing the WeChat app. */
    public static List<BaseReq> sentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.mediaObject == null || !share.message.mediaObject.checkArgs()) {
                return false;
            }
        }
        if (req.transaction == null) {
            req.transaction = appId + ":" + System.currentTimeMillis();
        }
        SENT.add(req);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type")) {
            return false;
        }
        switch (extras.getInt("_wxapi_command_type")) {
            case SendAuth.COMMAND_SENDAUTH:
                handler.onResp(new SendAuth.Resp(extras));
                return true;
            case SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(extras));
                return true;
            default:
                return false;
        }
    }
}
