/*
 * Task that captures a login bean and a fragment when it is created and, when called, returns what
 * LoginFragment.saveUserToDb produces for them.
 */
package com.dorsario.lock.login;

import com.dorsario.baselib.rx.Task;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.login.bean.LoginBean;

final class LoginAfterFetchCallable implements Task {
    private final LoginBean bean;
    private final BaseFragment fragment;

    private LoginAfterFetchCallable(LoginBean loginBean, BaseFragment baseFragment) {
        this.bean = loginBean;
        this.fragment = baseFragment;
    }

    public static Task create(LoginBean loginBean, BaseFragment baseFragment) {
        return new LoginAfterFetchCallable(loginBean, baseFragment);
    }

    @Override
    public Object call() {
        // The captured values are fixed, so every call saves the same bean.
        return LoginFragment.saveUserToDb(this.bean, this.fragment);
    }
}
