package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes an emitted String link to onPersonalQrToken; a null item passes the cast.
 */
final class FamilyQrLinkAction implements Action1 {
    private final KeyShareToFamilyQrFragment qrFragment;

    private FamilyQrLinkAction(KeyShareToFamilyQrFragment qrFragment) {
        this.qrFragment = qrFragment;
    }

    public static Action1 create(KeyShareToFamilyQrFragment qrFragment) {
        return new FamilyQrLinkAction(qrFragment);
    }

    @Override
    public void call(Object o) {
        qrFragment.onPersonalQrToken((String) o);
    }
}
