/*
 * An RxJava Action1 that captures a LoadCallback, a string, a KeyDatabase and a fragment, then
 * passes them with each emitted String to DownloadHelper.handleResponse.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.library.db.KeyDatabase;

import rx.functions.Action1;

final class StringLoadHandler implements Action1 {
    private final DownloadHelper.LoadCallback callback;
    private final String text;
    private final KeyDatabase target;
    private final BaseFragment fragment;

    private StringLoadHandler(DownloadHelper.LoadCallback callback, String text, KeyDatabase target, BaseFragment fragment) {
        this.callback = callback;
        this.text = text;
        this.target = target;
        this.fragment = fragment;
    }

    /**
     * The of factory and the constructor take callback, text, target and fragment in that order,
     * and handleResponse receives the same four in the same order, followed by the emitted value.
     */
    public static Action1 of(DownloadHelper.LoadCallback callback, String text, KeyDatabase target, BaseFragment fragment) {
        return new StringLoadHandler(callback, text, target, fragment);
    }

    @Override
    public void call(Object obj) {
        // An emission that is not a String throws ClassCastException here before handleResponse is
        // called.
        DownloadHelper.handleResponse(this.callback, this.text, this.target, this.fragment, (String) obj);
    }
}
