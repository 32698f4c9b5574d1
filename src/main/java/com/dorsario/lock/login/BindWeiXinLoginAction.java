/*
 * Subscriber callback that forwards each emitted login result to the WeChat bind fragment's
 * onLoginSucceeded.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.LoginBean;

import rx.functions.Action1;

final class BindWeiXinLoginAction implements Action1 {
    private final BindWeiXinFragment fragment;

    private BindWeiXinLoginAction(BindWeiXinFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BindWeiXinFragment fragment) {
        return new BindWeiXinLoginAction(fragment);
    }

    @Override
    public void call(Object arg) {
        // A value that is not a LoginBean throws ClassCastException here.
        fragment.onLoginSucceeded((LoginBean) arg);
    }
}
