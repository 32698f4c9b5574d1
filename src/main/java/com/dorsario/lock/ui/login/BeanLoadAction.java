/*
 * Stateless singleton success callback for the display report sent by showAd. It forwards the
 * response to the static onAdRequestSuccess hook.
 */
package com.dorsario.lock.ui.login;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * 广告请求成功后的回调
 */
final class BeanLoadAction implements Action1<ApiResponse> {

    private static final BeanLoadAction INSTANCE = new BeanLoadAction();

    private BeanLoadAction() {
    }

    public static Action1<ApiResponse> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(ApiResponse rs) {
        WelcomeActivity.onAdRequestSuccess(rs);
    }
}
