/*
 * The fragment's result is returned unchanged as this function's output; a value that is not a
 * ResponseBody throws ClassCastException before the fragment is called.
 */
package com.dorsario.lock.login;

import com.squareup.okhttp.ResponseBody;

import rx.functions.Func1;

/**
 * Maps a raw OkHttp ResponseBody to whatever fetchWeChatUserInfo returns.
 */
final class LoginResponseBodyFunc implements Func1 {
    private final LoginFragment fragment;

    private LoginResponseBodyFunc(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Func1 create(LoginFragment fragment) {
        return new LoginResponseBodyFunc(fragment);
    }

    @Override
    public Object call(Object arg) {
        return this.fragment.fetchWeChatUserInfo((ResponseBody) arg);
    }
}
