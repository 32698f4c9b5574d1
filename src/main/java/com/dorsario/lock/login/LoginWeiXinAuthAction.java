/*
 * Casts each emitted object to WeChatAuthEvent and passes it to the login fragment's
 * onWeChatAuthResult, so the fragment receives the WeChat SendAuth response inside that event.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

/**
 * 微信授权返回回调
 */

final class LoginWeiXinAuthAction implements Action1 {
    private final LoginFragment fragment;

    private LoginWeiXinAuthAction(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(LoginFragment fragment) {
        return new LoginWeiXinAuthAction(fragment);
    }

    @Override
    public void call(Object arg) {
        this.fragment.onWeChatAuthResult((WeChatAuthEvent) arg);
    }
}
