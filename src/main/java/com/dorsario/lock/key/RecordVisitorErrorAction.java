package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes a Throwable to the visitor fragment's handleError; anything else fails the cast before the
 * fragment is reached.
 */
final class RecordVisitorErrorAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorErrorAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorErrorAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        visitorFragment.handleError((Throwable) o);
    }
}
