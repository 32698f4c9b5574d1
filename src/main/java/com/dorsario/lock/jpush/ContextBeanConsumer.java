/*
 * Adapts a response callback for an RxJava subscription: each ApiResponse it receives goes, with
 * the context captured by create, to TerminusKeyReceiver.handleUnsuccessfulResponse.
 */
package com.dorsario.lock.jpush;

import android.content.Context;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class ContextBeanConsumer implements Action1<ApiResponse> {
    private final Context context;

    private ContextBeanConsumer(Context context) {
        this.context = context;
    }

    public static Action1<ApiResponse> create(Context context) {
        return new ContextBeanConsumer(context);
    }

    @Override
    public void call(ApiResponse apiResponse) {
        TerminusKeyReceiver.handleUnsuccessfulResponse(this.context, apiResponse);
    }
}
