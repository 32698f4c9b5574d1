/*
 * Receives a value as a raw Action1 and shows it through the QR-code fragment's showQrcode after
 * casting it to Bitmap.
 */
package com.dorsario.lock.key;

import android.graphics.Bitmap;


import rx.functions.Action1;

final class KeyQrcodeBitmapAction implements Action1 {
    private final KeyQrcodeFragment fragment;

    private KeyQrcodeBitmapAction(KeyQrcodeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyQrcodeFragment fragment) {
        return new KeyQrcodeBitmapAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Non-Bitmap values throw ClassCastException.
        this.fragment.showQrcode((Bitmap)value);
    }
}
