/*
 * Stateless Action1 that holds no fragment, so one eagerly created instance is shared. Each item
 * goes to the static SettingFragment.ignore.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class SettingStaticCallback implements Action1 {
    private static final SettingStaticCallback INSTANCE = new SettingStaticCallback();

    private SettingStaticCallback() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        SettingFragment.ignore(obj);
    }
}
