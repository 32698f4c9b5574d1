package com.dorsario.lock.key;

import android.view.ViewGroup;

import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.response.PairLockResponse;


import rx.functions.Action1;

/**
 * Rx callback that binds the fragment, a ViewGroup and a KeyBean at creation, then passes them
 * with the PairLockResponse to the fragment's bindKeyItemStatus; a non-PairLockResponse emission throws
 * ClassCastException.
 */
final class ManageFragmentSyncAction implements Action1 {
    private final KeyManageFragment fragment;

    private final ViewGroup group;

    private final KeyBean bean;

    private ManageFragmentSyncAction(final KeyManageFragment fragment, final ViewGroup group,
                                    final KeyBean bean) {
        this.fragment = fragment;
        this.group = group;
        this.bean = bean;
    }

    public static Action1 create(final KeyManageFragment fragment, final ViewGroup group,
                           final KeyBean bean) {
        return new ManageFragmentSyncAction(fragment, group, bean);
    }

    @Override
    public void call(Object o) {
        fragment.bindKeyItemStatus(group, bean, (PairLockResponse) o);
    }
}
