/*
 * Adapts an Rx item callback to the visitor-record fragment, casting each item to KeyShareBean for
 * onRecordsLoaded.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;

import rx.functions.Action1;

final class RecordVisitorLoadAction implements Action1 {
    private final KeyShareRecordVisitorFragment visitorFragment;

    private RecordVisitorLoadAction(KeyShareRecordVisitorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareRecordVisitorFragment visitorFragment) {
        return new RecordVisitorLoadAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        // Any other item type throws ClassCastException here; a null item reaches onRecordsLoaded
        // as null.
        visitorFragment.onRecordsLoaded((KeyShareBean) o);
    }
}
