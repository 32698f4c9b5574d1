package com.dorsario.lock.key;

import android.net.Uri;

import com.google.zxing.WriterException;
import com.dorsario.baselib.task.TaskCallable;

/**
 * Runs createHouseQrBitmap on the captured Uri; the Uri is fixed when this callable is created, and a
 * WriterException propagates.
 */
final class FamilyQrUriCallable implements TaskCallable {
    private final KeyShareToFamilyQrFragment qrFragment;
    private final Uri uri;

    private FamilyQrUriCallable(KeyShareToFamilyQrFragment qrFragment, Uri uri) {
        this.qrFragment = qrFragment;
        this.uri = uri;
    }

    public static TaskCallable create(KeyShareToFamilyQrFragment qrFragment, Uri uri) {
        return new FamilyQrUriCallable(qrFragment, uri);
    }

    @Override
    public Object call() throws WriterException {
        return qrFragment.createHouseQrBitmap(uri);
    }
}
