/*
 * Wraps a KeyApplyRecordFragment in an Action1 that only create can build; the fragment reference
 * stays fixed for the callback's lifetime.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;

import rx.functions.Action1;

/**
 * Action1 that hands a KeyShareBean result to KeyApplyRecordFragment.onRecordsLoaded for the held
 * fragment.
 */
final class RecordResultCallback implements Action1 {
    private final KeyApplyRecordFragment fragment;

    private RecordResultCallback(KeyApplyRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyApplyRecordFragment fragment) {
        return new RecordResultCallback(fragment);
    }

    @Override
    public void call(Object result) {
        // The cast requires a KeyShareBean value, and any other type throws ClassCastException
        // inside call; a null value passes the cast and reaches onRecordsLoaded as null.
        fragment.onRecordsLoaded((KeyShareBean)result);
    }
}
