/*
 * Counterpart of UserLoadTask for PasswordResetFragment. runTask calls it to load the DBUser whose
 * account id is held in phone, and AvatarLoadAction receives the result.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import com.dorsario.baselib.task.TaskCallable;

final class UserQueryTask implements TaskCallable {

    private final PasswordResetFragment fragment;
    private final String phone;

    private UserQueryTask(PasswordResetFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    public static TaskCallable create(PasswordResetFragment fragment, String phone) {
        return new UserQueryTask(fragment, phone);
    }

    @Override
    public Object call() {
        return fragment.loadUser(phone);
    }
}
