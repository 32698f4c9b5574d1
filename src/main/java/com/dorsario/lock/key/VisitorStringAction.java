package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes an emitted String to the visitor fragment's onKeyShared; a null item passes the cast.
 */
final class VisitorStringAction implements Action1 {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorStringAction(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorStringAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        visitorFragment.onKeyShared((String) o);
    }
}
