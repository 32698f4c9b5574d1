/*
 * Stateless singleton success callback for the saveMessages subscription: each emitted item is
 * cast to ApiResponse and passed to MessageSyncManager.handleResult.
 */
package com.dorsario.lock.message;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class ResultConsumer implements Action1 {

    private static final ResultConsumer instance = new ResultConsumer();

    private ResultConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        MessageSyncManager.handleResult((ApiResponse) obj);
    }
}
