/*
 * Adapts an Rx error callback to the visitor-record fragment's onRequestError, not the handleError
 * that RecordVisitorErrorAction and RecordVisitorFailureAction call.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class RecordVisitorNetErrorAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorNetErrorAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorNetErrorAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        // A non-Throwable item throws ClassCastException before onRequestError runs.
        visitorFragment.onRequestError((Throwable) o);
    }
}
