package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.WXUserinfoBean;

import rx.functions.Func1;

/**
 * Maps each emitted retrofit.Response to the WeChat account registration call, using the phone, code and
 * user info fixed at creation time.
 */
final class RegisterVerifyRequestFunc implements Func1 {
    private final RegisterVerifyFragment fragment;
    private final String code;
    private final String phone;
    private final WXUserinfoBean userInfo;

    /**
     * The first string is the phone and the second the code; swapping them at the call site
     * registers with wrong values.
     */
    private RegisterVerifyRequestFunc(RegisterVerifyFragment fragment, String str, String str2, WXUserinfoBean wXUserinfoBean) {
        this.fragment = fragment;
        this.phone = str;
        this.code = str2;
        this.userInfo = wXUserinfoBean;
    }

    public static Func1 create(RegisterVerifyFragment fragment, String str, String str2, WXUserinfoBean wXUserinfoBean) {
        return new RegisterVerifyRequestFunc(fragment, str, str2, wXUserinfoBean);
    }

    @Override
    public Object call(Object arg) {
        return this.fragment.registerWeixinAccount(this.phone, this.code, this.userInfo, (retrofit.Response) arg);
    }
}
