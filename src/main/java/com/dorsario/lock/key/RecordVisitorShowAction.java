/*
 * Adapts an Rx item callback to the visitor-record fragment's onRecoverSuccess, passing each item
 * without a cast.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class RecordVisitorShowAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorShowAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorShowAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        // No type check happens here, so null or any type reaches onRecoverSuccess.
        visitorFragment.onRecoverSuccess(o);
    }
}
