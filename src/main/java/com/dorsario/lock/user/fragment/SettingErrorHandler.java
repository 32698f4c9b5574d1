/*
 * Casts each emitted item to Throwable and hands it to the fragment's handleError, so a
 * non-Throwable item throws ClassCastException.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class SettingErrorHandler implements Action1 {
    private final SettingFragment fragment;

    private SettingErrorHandler(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(SettingFragment fragment) {
        return new SettingErrorHandler(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.handleError((Throwable) obj);
    }
}
