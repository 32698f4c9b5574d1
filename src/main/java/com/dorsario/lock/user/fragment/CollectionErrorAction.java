/*
 * Wraps a CollectionFragment as a raw RxJava Action1 error callback, so a failed load reaches the
 * fragment's onLoadError.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class CollectionErrorAction implements Action1 {

    private  final CollectionFragment fragment;

    private CollectionErrorAction(CollectionFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(CollectionFragment fragment) {
        return new CollectionErrorAction(fragment);
    }

    @Override
    public void call(Object o) {
        // The raw Action1 signature takes Object, so the error is cast back to Throwable.
        fragment.onLoadError((Throwable) o);
    }
}
