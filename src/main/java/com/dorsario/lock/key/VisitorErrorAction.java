/*
 * Adapts an Rx error callback to the visitor-share fragment, casting each item to Throwable.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Forwards a Throwable to handleError; showShareError is reached only through VisitorFailAction.
 */
final class VisitorErrorAction implements Action1 {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorErrorAction(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorErrorAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        // A non-Throwable item throws ClassCastException before handleError is called; a null item
        // reaches it as null.
        visitorFragment.handleError((Throwable) o);
    }
}
