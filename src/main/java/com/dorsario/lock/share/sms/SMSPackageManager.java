/*
 * Sends a share as an SMS by opening the device's messaging app with the text pre-filled.
 * toShareModel wraps an OriginalShareModel in an SMSShareModel and marks it as text. share then
 * checks the model, availability and context in that order, and sends each failure to the callback
 * with a distinct error code. On success it launches the sms: view intent and finishes the calling
 * activity; no success callback is made. The lifecycle hooks are empty, so no state lives between
 * calls.
 */
package com.dorsario.lock.share.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsario.lock.lite.R;
import com.dorsario.lock.share.ShareErrorEvent;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.ShareCallback;
import com.dorsario.lock.share.ShareProvider;
import com.dorsario.lock.share.model.BaseShareModel;
import com.dorsario.lock.share.model.OriginalShareModel;

public class SMSPackageManager implements ShareProvider {

    private final ShareManager.ShareType shareType;

    public SMSPackageManager(ShareManager.ShareType shareType) {
        this.shareType = shareType;
    }

    @Override
    public void onPrepare(Context context) {
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public void share(Context context, BaseShareModel baseShareModel, ShareCallback callback) {
        // A null model reports code 4 before any other check runs.
        if (baseShareModel == null) {
            if (callback != null) {
                callback.onError(new ShareErrorEvent(4));
            }

            return;
        }
        this.sendSms(context, baseShareModel, callback);
    }

    private void sendSms(Context context, BaseShareModel baseShareModel, ShareCallback callback) {

        // Models that were not built by toShareModel report code 0.
        if (!(baseShareModel instanceof SMSShareModel)) {
            if (callback != null) {
                callback.onError(new ShareErrorEvent(0));
            }
            return;
        }

        // isAvailable returns true here, so code 1 is not produced by this class.
        if (!isAvailable(context)) {
            if (callback != null) {
                callback.onError(new ShareErrorEvent(1));
            }
            return;
        }

        // An Activity is required because it starts the intent and is then finished. Any other
        // context reports code 2.
        if (!(context instanceof Activity)) {
            if (callback != null) {
                callback.onError(new ShareErrorEvent(2));
            }

            return;
        }

        Activity resultActivity = (Activity) context;

        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:"));
        // The body is the summary followed directly by the link, with nothing inserted between
        // them.
        smsIntent.putExtra("sms_body", baseShareModel.model.getSummary() + baseShareModel.model.getH5Link());
        resultActivity.startActivity(smsIntent);
        resultActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
    }

    @Override
    public int getIconRes() {
        return R.drawable.sms_share_icon_selector;
    }

    @Override
    public int getNameRes() {
        return R.string.sms_share_name;
    }

    @Override
    public ShareManager.ShareType getShareType() {
        return shareType;
    }

    @Override
    public BaseShareModel toShareModel(OriginalShareModel shareModel) {
        // This changes the caller's model in place before wrapping it, so the caller sees the type
        // change too.
        shareModel.setType(ShareManager.Type.TEXT);
        return new SMSShareModel(shareType, shareModel);
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to the manager that
     * created it.
     */
    public class SMSShareModel extends BaseShareModel {

        public SMSShareModel(ShareManager.ShareType shareType, OriginalShareModel originalShareModel) {
            super(shareType);
            this.model = originalShareModel;
        }
    }
}
