package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes a Throwable to showShareError rather than handleError; any other type fails the cast.
 */
final class VisitorFailAction implements Action1 {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorFailAction(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorFailAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        visitorFragment.showShareError((Throwable) o);
    }
}
