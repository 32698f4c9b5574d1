/*
 * Adapts an RxJava error callback to the WeChat bind fragment by casting the emitted value to
 * Throwable and passing it to onBindError.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class BindWeiXinErrorAction implements Action1 {
    private final BindWeiXinFragment fragment;

    private BindWeiXinErrorAction(BindWeiXinFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BindWeiXinFragment fragment) {
        return new BindWeiXinErrorAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onBindError((Throwable) arg);
    }
}
