/*
 * Rx callback that casts each emission to a raw ArrayList and passes it to the fragment's
 * onKeysLoaded; element types are not checked here.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

final class ManageFragmentListAction implements Action1 {
    private final KeyManageFragment fragment;

    private ManageFragmentListAction(final KeyManageFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final KeyManageFragment fragment) {
        return new ManageFragmentListAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onKeysLoaded((ArrayList) o);
    }
}
