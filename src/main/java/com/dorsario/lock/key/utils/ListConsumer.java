/*
 * An RxJava Action1 that passes each emitted List to DownloadHelper.notifyResult, together with
 * the ResultCallback, fragment and key fixed when the handler was built.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import java.util.List;

import rx.functions.Action1;

final class ListConsumer implements Action1 {
    private final DownloadHelper.ResultCallback target;
    private final BaseFragment fragment;
    private final String key;

    private ListConsumer(DownloadHelper.ResultCallback target, BaseFragment fragment, String key) {
        this.target = target;
        this.fragment = fragment;
        this.key = key;
    }

    public static Action1 of(DownloadHelper.ResultCallback target, BaseFragment fragment, String key) {
        return new ListConsumer(target, fragment, key);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a List throws ClassCastException here and never reaches
        // notifyResult; a null value passes the cast unchanged.
        DownloadHelper.notifyResult(this.target, this.fragment, this.key, (List) obj);
    }
}
