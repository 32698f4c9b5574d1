package com.dorsario.lock.key;

import android.graphics.Bitmap;

import rx.functions.Action1;

/**
 * Casts the item to Bitmap for showHouseQrBitmap; a different type fails before the fragment is called.
 */
final class FamilyQrImageAction implements Action1 {
    private final KeyShareToFamilyQrFragment qrFragment;

    private FamilyQrImageAction(KeyShareToFamilyQrFragment qrFragment) {
        this.qrFragment = qrFragment;
    }

    public static Action1 create(KeyShareToFamilyQrFragment qrFragment) {
        return new FamilyQrImageAction(qrFragment);
    }

    @Override
    public void call(Object o) {
        qrFragment.showHouseQrBitmap((Bitmap) o);
    }
}
