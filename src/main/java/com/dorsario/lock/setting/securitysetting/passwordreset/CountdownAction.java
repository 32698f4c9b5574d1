/*
 * Forwards each tick of the one-second interval to PasswordNewFragment.updateCountdown, cast to
 * Long; ticks count up from 0 and the fragment stops at 60.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import rx.functions.Action1;

final class CountdownAction implements Action1 {

    private final PasswordNewFragment fragment;

    private CountdownAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new CountdownAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.updateCountdown((Long)ignored);
    }
}
