package com.dorsario.lock.key;

import com.dorsario.lock.key.results.CodeResult;


import rx.functions.Action1;

/**
 * Rx callback that casts each emission to CodeResult; any other type throws ClassCastException
 * inside the subscriber instead of reaching onKeyVillageRefresh.
 */
final class ManageFragmentDataAction implements Action1 {
    private final KeyManageFragment fragment;

    private ManageFragmentDataAction(final KeyManageFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(final KeyManageFragment fragment) {
        return new ManageFragmentDataAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onKeyVillageRefresh((CodeResult) o);
    }
}
