/*
 * Casts each received value to Throwable and passes it to the remote common-detail fragment's
 * onObjectError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class KeyRemoteCommonDetailErrorAction implements Action1 {
    private final KeyRemoteCommonDetailFragment fragment;

    private KeyRemoteCommonDetailErrorAction(KeyRemoteCommonDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteCommonDetailFragment fragment) {
        return new KeyRemoteCommonDetailErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Non-Throwable values throw ClassCastException before the fragment is reached.
        this.fragment.onObjectError((Throwable)value);
    }
}
