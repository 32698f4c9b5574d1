package com.dorsario.lock.community.visitor;

import rx.functions.Action1;

/**
 * Adapts an RxJava error callback to the fragment, so a failed stream ends up in handleError on
 * that fragment.
 */
final class ErrorHandler implements Action1 {
    private final CountryCodeFragment fragment;

    private ErrorHandler(CountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(CountryCodeFragment fragment) {
        return new ErrorHandler(fragment);
    }

    @Override
    public void call(Object o) {
        // The cast assumes the stream only emits Throwable values here; any other object would
        // throw ClassCastException.
        fragment.handleError((Throwable) o);
    }

}
