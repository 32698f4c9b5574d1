package com.dorsario.lock.key;

import android.net.Uri;

import com.google.zxing.WriterException;
import com.dorsario.baselib.task.TaskCallable;

/**
 * Runs createPersonalQrBitmap with the Uri given at creation; a WriterException from it propagates out of
 * call unchanged.
 */
final class FamilyQrCodeCallable implements TaskCallable {
    private final KeyShareToFamilyQrFragment qrFragment;
    private final Uri uri;

    private FamilyQrCodeCallable(KeyShareToFamilyQrFragment qrFragment, Uri uri) {
        this.qrFragment = qrFragment;
        this.uri = uri;
    }

    public static TaskCallable create(KeyShareToFamilyQrFragment qrFragment, Uri uri) {
        return new FamilyQrCodeCallable(qrFragment, uri);
    }

    @Override
    public Object call() throws WriterException {
        return qrFragment.createPersonalQrBitmap(uri);
    }
}
