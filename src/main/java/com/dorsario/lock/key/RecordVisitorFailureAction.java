package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Sends a Throwable to the visitor fragment's handleError; this does the same as
 * RecordVisitorErrorAction and keeps its own instance.
 */
final class RecordVisitorFailureAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorFailureAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorFailureAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        visitorFragment.handleError((Throwable) o);
    }
}
