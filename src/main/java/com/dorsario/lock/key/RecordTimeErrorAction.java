/*
 * Adapts an Rx error callback to the record-time fragment, sending each Throwable to its
 * handleError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class RecordTimeErrorAction implements Action1 {
    private final KeyShareRecordTimeFragment timeFragment;

    private RecordTimeErrorAction(KeyShareRecordTimeFragment timeFragment) {
        this.timeFragment = timeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment timeFragment) {
        return new RecordTimeErrorAction(timeFragment);
    }

    @Override
    public void call(Object o) {
        // Non-Throwable items fail the cast before the fragment is called.
        timeFragment.handleError((Throwable) o);
    }
}
