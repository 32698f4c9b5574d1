/*
 * Captures the device verification fragment and the WeChat user info once, then on each call
 * passes them with the emitted response to registerWeChatUser and returns its result unchanged.
 */
package com.dorsario.lock.login;

import com.dorsario.lock.login.bean.WXUserinfoBean;

import rx.functions.Func1;

/**
 * Maps an emitted retrofit.Response to WeChat user registration from the device verification screen.
 */
final class VerifyDeviceRequestFunc implements Func1 {
    private final LoginVerifyDeviceFragment fragment;
    private final WXUserinfoBean userInfo;

    private VerifyDeviceRequestFunc(LoginVerifyDeviceFragment fragment, WXUserinfoBean wXUserinfoBean) {
        this.fragment = fragment;
        this.userInfo = wXUserinfoBean;
    }

    public static Func1 create(LoginVerifyDeviceFragment fragment, WXUserinfoBean wXUserinfoBean) {
        return new VerifyDeviceRequestFunc(fragment, wXUserinfoBean);
    }

    @Override
    public Object call(Object arg) {
        // A value that is not a retrofit.Response throws ClassCastException before the fragment is
        // called.
        return this.fragment.registerWeChatUser(this.userInfo, (retrofit.Response) arg);
    }
}
