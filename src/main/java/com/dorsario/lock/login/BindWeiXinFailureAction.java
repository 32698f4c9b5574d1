/*
 * Routes a Throwable emitted by an RxJava pipeline to the bind fragment's onBindFailed, keeping
 * only the fragment given to create.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class BindWeiXinFailureAction implements Action1 {
    private final BindWeiXinFragment fragment;

    private BindWeiXinFailureAction(BindWeiXinFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BindWeiXinFragment fragment) {
        return new BindWeiXinFailureAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onBindFailed((Throwable) arg);
    }
}
