/*
 * Builds a WeChat SDK request from the shared content and hands it to the WeChat app. The IWXAPI
 * is created lazily by onPrepare, which isAvailable and share both call, so callers need no
 * separate prepare step. release drops the API, and the next call creates a new one. The
 * provider's shareType picks chat or Moments.
 */
package com.dorsario.lock.share.wx;

import android.content.Context;
import android.content.Intent;

import com.dorsario.lock.share.ShareCallback;
import com.dorsario.lock.share.ShareErrorEvent;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.ShareProvider;
import com.dorsario.lock.share.model.BaseShareModel;
import com.dorsario.lock.share.model.OriginalShareModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat (WX) or to Moments (WX_TIMELINE) through the WeChat SDK. WeChat answers
 * in WXEntryActivity, which hands the result to ShareManager's callback.
 */
public class WXShareProvider implements ShareProvider {
    /** The app id WXEntryActivity registers with. */
    public static final String APP_ID = "YOUR_WX_APP_ID";

    private final ShareManager.ShareType shareType;
    private IWXAPI api;

    public WXShareProvider(ShareManager.ShareType shareType) {
        this.shareType = shareType;
    }

    @Override
    public void onPrepare(Context context) {
        if (api == null) {
            // The application context keeps the API object from holding an Activity; the false
            // argument leaves signature checking off.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        onPrepare(context);
        return api.isWXAppInstalled();
    }

    @Override
    public void share(Context context, BaseShareModel model, ShareCallback callback) {
        if (model == null || model.model == null) {
            callback.onError(new ShareErrorEvent(ShareErrorEvent.NO_MODEL));
            return;
        }
        onPrepare(context);
        OriginalShareModel content = model.model;
        WXMediaMessage message;
        // Only WEB_PAGE sends a link card with title, summary and optional thumbnail; every other
        // type becomes plain text.
        if (content.getType() == ShareManager.Type.WEB_PAGE) {
            message = new WXMediaMessage(new WXWebpageObject(content.getH5Link()));
            message.title = content.getTitle();
            message.description = content.getSummary();
            if (content.getThumb() != null) {
                message.setThumbImage(content.getThumb());
            }
        } else {
            // Text mode sends summary plus link as both the text and the description, and drops
            // the title and the thumbnail.
            message = new WXMediaMessage(new WXTextObject(content.getText()));
            message.description = content.getText();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond time gives each request its own transaction id, which WeChat
        // echoes back in its response.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Any share type other than WX_TIMELINE, including one not meant for WeChat, goes to a
        // chat.
        req.scene = shareType == ShareManager.ShareType.WX_TIMELINE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returning false means the request did not reach WeChat; success is not reported
        // here, so the callback fires from this method only on that failure.
        if (!api.sendReq(req)) {
            callback.onError(new ShareErrorEvent(ShareErrorEvent.NOT_AVAILABLE));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
        api = null;
    }

    @Override
    public int getIconRes() {
        return android.R.drawable.ic_menu_share;
    }

    @Override
    public int getNameRes() {
        return android.R.string.untitled;
    }

    @Override
    public ShareManager.ShareType getShareType() {
        return shareType;
    }

    @Override
    public BaseShareModel toShareModel(OriginalShareModel shareModel) {
        BaseShareModel model = new BaseShareModel(shareType);
        model.model = shareModel;
        return model;
    }
}
