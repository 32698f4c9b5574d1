/*
 * Stateless singleton success callback for the click report sent by onAdClicked. It forwards the
 * response to the static onAdReportSuccess hook.
 */
package com.dorsario.lock.ui.login;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * 广告请求成功后的回调
 */
final class BeanReportAction implements Action1<ApiResponse> {

    private static final BeanReportAction INSTANCE = new BeanReportAction();

    private BeanReportAction() {
    }

    public static Action1<ApiResponse> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(ApiResponse rs) {
        WelcomeActivity.onAdReportSuccess(rs);
    }
}
