/*
 * Wraps a FeedbackFragment as a raw RxJava Action1 that reports a successful submit to
 * onSubmitSuccess.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class FeedbackResultAction implements Action1 {

    private final FeedbackFragment fragment;

    private FeedbackResultAction(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(FeedbackFragment fragment) {
        return new FeedbackResultAction(fragment);
    }

    @Override
    public void call(Object o) {
        // The result object is passed on unchanged and uncast.
        fragment.onSubmitSuccess(o);
    }
}
