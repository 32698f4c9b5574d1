/*
 * Adapts an Rx item callback to the visitor-record fragment's onDeleteSuccess, handing over each
 * item as it is.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class RecordVisitorDataAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorDataAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorDataAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        // No cast here, so any item type, including null, reaches onDeleteSuccess.
        visitorFragment.onDeleteSuccess(o);
    }
}
