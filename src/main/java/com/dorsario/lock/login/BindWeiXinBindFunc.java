package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.WXUserinfoBean;

import rx.functions.Func1;

/**
 * Maps an emitted retrofit.Response to the WeChat bind request, using the user info captured at creation.
 */
final class BindWeiXinBindFunc implements Func1 {
    private final BindWeiXinFragment fragment;
    private final WXUserinfoBean userInfo;

    private BindWeiXinBindFunc(BindWeiXinFragment fragment, WXUserinfoBean wXUserinfoBean) {
        this.fragment = fragment;
        this.userInfo = wXUserinfoBean;
    }

    public static Func1 create(BindWeiXinFragment fragment, WXUserinfoBean wXUserinfoBean) {
        return new BindWeiXinBindFunc(fragment, wXUserinfoBean);
    }

    @Override
    public Object call(Object arg) {
        return this.fragment.createBindObservable(this.userInfo, (retrofit.Response) arg);
    }
}
