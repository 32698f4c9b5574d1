package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.IsBind;

import rx.functions.Action1;

/**
 * Adapts an untyped Action1 to BindWeiXinFragment.onBindCheckResult. The argument must be an IsBind.
 */
final class BindWeixinCallback implements Action1 {
    private final BindWeiXinFragment fragment;

    private BindWeixinCallback(final BindWeiXinFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BindWeiXinFragment fragment) {
        return new BindWeixinCallback(fragment);
    }

    @Override
    public void call(Object isBind) {
        fragment.onBindCheckResult((IsBind)isBind);
    }

}
