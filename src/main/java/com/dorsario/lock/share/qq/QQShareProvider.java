/*
 * Needs no SDK and holds no state, so onPrepare, onActivityResult and release do nothing.
 * isAvailable checks that the QQ package is installed. share validates its input, reports failures
 * through the callback and launches QQ with the wrapped content that toShareModel produced.
 */
package com.dorsario.lock.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorsario.lock.share.ShareCallback;
import com.dorsario.lock.share.ShareErrorEvent;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.ShareProvider;
import com.dorsario.lock.share.model.BaseShareModel;
import com.dorsario.lock.share.model.OriginalShareModel;

/**
 * Shares the text and link to a QQ friend by handing them to the QQ app (the send intent of
 * package com.tencent.mobileqq).
 */
public class QQShareProvider implements ShareProvider {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final ShareManager.ShareType shareType;

    public QQShareProvider(ShareManager.ShareType shareType) {
        this.shareType = shareType;
    }

    @Override
    public void onPrepare(Context context) {
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            // Flags 0 asks only whether the package exists; NameNotFoundException means QQ is not
            // installed.
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void share(Context context, BaseShareModel model, ShareCallback callback) {
        // Both errors are reported through the callback and return before any intent is built.
        if (model == null || model.model == null) {
            callback.onError(new ShareErrorEvent(ShareErrorEvent.NO_MODEL));
            return;
        }
        // An Activity context is required because the intent carries no FLAG_ACTIVITY_NEW_TASK,
        // which starting from another Context needs.
        if (!(context instanceof Activity)) {
            callback.onError(new ShareErrorEvent(ShareErrorEvent.NOT_ACTIVITY));
            return;
        }
        OriginalShareModel content = model.model;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        // Thumb and type are not sent; the text is the summary followed by the link, so a web page
        // reaches QQ as plain text.
        intent.putExtra(Intent.EXTRA_TEXT, content.getText());
        // startActivity throws ActivityNotFoundException when QQ_PACKAGE has no activity for this
        // intent; isAvailable checks only that the package exists.
        context.startActivity(intent);
        // Completion is reported as soon as QQ is launched, with a null result; whether the user
        // actually sends the message is not observed.
        callback.onComplete(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void release() {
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
