/*
 * Rx Action1 adapter for UserKeyInfoManager: each instance carries the manager and the CodeResult
 * it was built for, and hands both, with the incoming ApiResponse, to onKeysSynced.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.key.results.CodeResult;

import rx.functions.Action1;

final class BindResultAction implements Action1 {
    private final UserKeyInfoManager owner;
    private final CodeResult key;

    private BindResultAction(UserKeyInfoManager owner, CodeResult key) {
        this.owner = owner;
        this.key = key;
    }

    public static Action1 of(UserKeyInfoManager owner, CodeResult key) {
        return new BindResultAction(owner, key);
    }

    @Override
    public void call(Object apiResponse) {
        owner.onKeysSynced(key, (ApiResponse) apiResponse);
    }
}
