/*
 * Rx callback that behaves like ManageFragmentErrorAction: it casts the emission to Throwable and
 * passes it to the fragment's handleError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class ManageFragmentErrorHandler implements Action1 {
    private final KeyManageFragment fragment;

    private ManageFragmentErrorHandler(final KeyManageFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final KeyManageFragment fragment) {
        return new ManageFragmentErrorHandler(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.handleError((Throwable) o);
    }
}
