package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Expects a KeyFamilyListEvent item and passes it to the QR fragment; any other type fails the
 * cast.
 */
final class FamilyQrDataAction implements Action1 {
    private final KeyShareToFamilyQrFragment qrFragment;

    private FamilyQrDataAction(KeyShareToFamilyQrFragment qrFragment) {
        this.qrFragment = qrFragment;
    }

    public static Action1 create(KeyShareToFamilyQrFragment qrFragment) {
        return new FamilyQrDataAction(qrFragment);
    }

    @Override
    public void call(Object o) {
        qrFragment.onFamilyListLoaded((KeyShareToFamilyFragment.KeyFamilyListEvent) o);
    }
}
