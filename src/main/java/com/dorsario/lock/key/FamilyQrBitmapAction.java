package com.dorsario.lock.key;

import android.graphics.Bitmap;

import rx.functions.Action1;

/**
 * Casts the item to Bitmap for showPersonalQrBitmap; a null item passes the cast.
 */
final class FamilyQrBitmapAction implements Action1 {
    private final KeyShareToFamilyQrFragment qrFragment;

    private FamilyQrBitmapAction(KeyShareToFamilyQrFragment qrFragment) {
        this.qrFragment = qrFragment;
    }

    public static Action1 create(KeyShareToFamilyQrFragment qrFragment) {
        return new FamilyQrBitmapAction(qrFragment);
    }

    @Override
    public void call(Object o) {
        qrFragment.showPersonalQrBitmap((Bitmap) o);
    }
}
