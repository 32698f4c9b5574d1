package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Forwards an emitted String to onHouseQrToken; a null item passes through unchanged.
 */
final class FamilyQrTextAction implements Action1 {
    private final KeyShareToFamilyQrFragment qrFragment;

    private FamilyQrTextAction(KeyShareToFamilyQrFragment qrFragment) {
        this.qrFragment = qrFragment;
    }

    public static Action1 create(KeyShareToFamilyQrFragment qrFragment) {
        return new FamilyQrTextAction(qrFragment);
    }

    @Override
    public void call(Object o) {
        qrFragment.onHouseQrToken((String) o);
    }
}
