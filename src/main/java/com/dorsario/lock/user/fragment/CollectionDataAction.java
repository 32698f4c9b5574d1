/*
 * Adapts a raw RxJava Action1 to a CollectionFragment: each emitted item is cast to
 * CollectionResult and passed to its handleResult.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.lock.utils.CollectionResult;

import rx.functions.Action1;

final class CollectionDataAction implements Action1 {
    private final CollectionFragment fragment;

    private CollectionDataAction(CollectionFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(CollectionFragment fragment) {
        return new CollectionDataAction(fragment);
    }

    @Override
    public void call(Object o) {
        // An item of any other type throws ClassCastException here, not inside the fragment.
        fragment.handleResult((CollectionResult) o);
    }
}
