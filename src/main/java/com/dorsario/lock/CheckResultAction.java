/*
 * Shared stateless Action1 from getInstance that casts each emitted value to ApiResponse and
 * passes it to the static UserKeyInfoManager.notifySyncDone.
 */
package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class CheckResultAction implements Action1 {
    private static final CheckResultAction instance = new CheckResultAction();

    private CheckResultAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object apiResponse) {
        UserKeyInfoManager.notifySyncDone((ApiResponse) apiResponse);
    }
}
