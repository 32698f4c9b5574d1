/*
 * Shared stateless Action1 from getInstance that casts each emitted value to ApiResponse and
 * passes it to the static UserKeyInfoManager.ignoreResult.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class ResultAction implements Action1 {
    private static final ResultAction instance = new ResultAction();

    private ResultAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object apiResponse) {
        UserKeyInfoManager.ignoreResult((ApiResponse) apiResponse);
    }
}
