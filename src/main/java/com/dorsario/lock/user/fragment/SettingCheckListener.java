/*
 * Forwards every checked-state change of a compound button to the fragment's
 * onNotificationToggled, passing the button and its new state. The constructor is private, so
 * instances come only from create.
 */
package com.dorsario.lock.user.fragment;

import android.widget.CompoundButton;

final class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingFragment fragment;

    private SettingCheckListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(SettingFragment fragment) {
        return new SettingCheckListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.fragment.onNotificationToggled(compoundButton, z);
    }
}
