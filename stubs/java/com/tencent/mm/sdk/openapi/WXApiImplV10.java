// Stand-in for the WeChat SDK, old package (libammsdk.jar, not served by any registry): the IWXAPI
// implementation, with the part of the WeChat app a sign-in needs. "Installed" means the package
// com.tencent.mm is installed on the device, as in the real SDK.
// Sign-in (SendAuth.Req) is answered as the WeChat app answers it: the app is signed in with the
// WeChat account named by the system property "wechat.openid" (none set: the user cancels,
// ERR_USER_CANCEL). On a background thread it asks WeChat's OAuth service for an authorisation code
// for this app id and that account (GET <dorsario.server>/connect/oauth2/authorize?appid=&openid=
// &scope=&state=, played by the backend stand-in; answer {"code":...} or {"errcode":...,"errmsg":...}:
// ERR_AUTH_DENIED; service not reachable: ERR_COMM), then starts the requesting app's
// <package>.wxapi.WXEntryActivity in a new task with the SendAuth.Resp (code, the request's state) in
// its extras (toBundle()). Shares (SendMessageToWX.Req) are only checked: no answer comes
// back by itself. handleIntent reads a delivered intent and passes the response (sign-in or share) to
// the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class WXApiImplV10 implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The WeChat account (openid) the phone's WeChat app is signed in with; unset: none. */
    public static final String SIGNED_IN_PROPERTY = "wechat.openid";
    /** Where WeChat's OAuth service is reached (the same setting as the app's ServerConfig). */
    static final String SERVER_PROPERTY = "dorsario.server";

    private final Context context;
    private final String appId;

    WXApiImplV10(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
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
        if (req instanceof SendAuth.Req) {
            final SendAuth.Req auth = (SendAuth.Req) req;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(signIn(auth));
                }
            }, "wechat-sign-in").start();
        }
        return true;
    }

    /** What the WeChat app answers a sign-in request with. */
    private SendAuth.Resp signIn(SendAuth.Req req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        String openId = System.getProperty(SIGNED_IN_PROPERTY);
        if (openId == null || openId.trim().isEmpty()) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            return resp;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        try {
            if (server == null || server.trim().isEmpty()) {
                throw new IOException("no OAuth service is set (" + SERVER_PROPERTY + ")");
            }
            JSONObject answer = new JSONObject(get(server.trim() + "/connect/oauth2/authorize?appid=" + enc(appId)
                    + "&openid=" + enc(openId.trim()) + "&scope=" + enc(req.scope) + "&state=" + enc(req.state)));
            if (answer.has("code")) {
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = answer.getString("code");
                // These are fixed values here, while the WeChat app reports the signed-in user's
                // own language and country.
                resp.lang = "zh_CN";
                resp.country = "CN";
            } else {
                resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                resp.errStr = answer.optString("errmsg", "authorisation denied");
            }
        } catch (Exception e) {
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
            resp.errStr = String.valueOf(e.getMessage());
        }
        return resp;
    }

    /** Hands the response to the requesting app's WXEntryActivity, as WeChat does, on the main thread. */
    private void deliver(SendAuth.Resp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        final Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // The real SDK first checks that the intent came from WeChat, by its token and message
        // checksum, and returns false if it did not. This stub reads any intent that carries the
        // command type.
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
            // In the real SDK, requests that WeChat starts, such as asking for a message or
            // showing one, are passed to handler.onReq. This stub never calls onReq and returns
            // false for them.
            default:
                return false;
        }
    }
}
