/*
 * Error-side Action1 that captures a key and value at creation and forwards both, with the emitted
 * item, to the fragment's onLogoutError.
 */
package com.dorsario.lock.user.fragment;

import rx.functions.Action1;

final class SettingErrorCallback implements Action1 {
    private final SettingFragment fragment;
    private final String key;
    private final String value;

    private SettingErrorCallback(SettingFragment fragment, String key, String value) {
        this.fragment = fragment;
        this.key = key;
        this.value = value;
    }

    public static Action1 create(SettingFragment fragment, String key, String value) {
        return new SettingErrorCallback(fragment, key, value);
    }

    @Override
    public void call(Object obj) {
        // The item is cast to Throwable, so a non-Throwable emission throws ClassCastException
        // here rather than reaching the fragment.
        this.fragment.onLogoutError(this.key, this.value, (Throwable) obj);
    }
}
