/*
 * Receives WeChat SDK callbacks and routes each one: a login response is posted on the event bus
 * as a WeChatAuthEvent, while any other response goes to the ShareCallback that ShareManager
 * returns for this activity. The API object built in onCreate parses the launching intent, and
 * onNewIntent reuses that object for later intents. Every response finishes the activity.
 */
package com.dorsario.lock.lite.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.lock.login.WeChatAuthEvent;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.ShareErrorEvent;
import com.dorsario.lock.share.ShareCallback;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent instead of
        // the one that created the activity.
        setIntent(intent);
        // Skips handling if onCreate has not yet built the API object.
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The response type alone separates login results from share results.
        if (baseResp instanceof SendAuth.Resp) {   //登录回调; 微信登录
            EventBusHelper.getInstance().post(new WeChatAuthEvent((SendAuth.Resp) baseResp));
            finish();
        } else {   //分享回调
            ShareCallback callback = ShareManager.getShareCallback(WXEntryActivity.this);
            switch (baseResp.errCode) {
                // A denied share falls through to the default branch, so it reports the same error
                // code 3 as any unlisted code. Only cancel and success have their own branches.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    callback.onError(new ShareErrorEvent(3));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Success passes null to onComplete.
                    callback.onComplete(null);
                    break;
            }
            // The activity closes after reporting, whatever the outcome.
            finish();
        }
    }
}
