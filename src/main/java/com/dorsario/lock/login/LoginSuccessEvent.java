/*
 * Event whose single final field carries the LoginBean of a completed login.
 */
package com.dorsario.lock.login;

import com.dorsario.baselib.event.Event;
import com.dorsario.lock.login.bean.LoginBean;

/**
 * 登录成功事件
 */

public class LoginSuccessEvent implements Event {

    public final LoginBean bean;

    public LoginSuccessEvent(LoginBean loginBean) {
        this.bean = loginBean;
    }

}
