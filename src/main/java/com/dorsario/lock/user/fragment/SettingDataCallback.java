/*
 * Action1 that passes each emitted item to the fragment's onLogoutSuccess without casting it, so
 * the fragment decides what type it accepts.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class SettingDataCallback implements Action1 {
    private final SettingFragment fragment;

    private SettingDataCallback(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(SettingFragment fragment) {
        return new SettingDataCallback(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLogoutSuccess(obj);
    }
}
