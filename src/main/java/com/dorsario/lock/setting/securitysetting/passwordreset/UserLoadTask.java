/*
 * Wraps PasswordNewFragment.loadUser as a TaskCallable for runTask. Despite the field name, the
 * fragment passes the session's account id, which loadUser uses as the DAO key.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import com.dorsario.baselib.task.TaskCallable;

final class UserLoadTask implements TaskCallable {

    private final PasswordNewFragment fragment;
    private final String phone;

    private UserLoadTask(PasswordNewFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    public static TaskCallable create(PasswordNewFragment fragment, String phone) {
        return new UserLoadTask(fragment, phone);
    }

    @Override
    public Object call() {
        return fragment.loadUser(phone);
    }
}
