/*
 * Forwards each checked-state change of a compound button to the fragment's onSwitchToggled,
 * passing the button and its new state. This is a separate path from the notification toggle,
 * which goes to onNotificationToggled.
 */
package com.dorsario.lock.user.fragment;

import android.widget.CompoundButton;

final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingFragment fragment;

    private SettingSwitchListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(SettingFragment fragment) {
        return new SettingSwitchListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.fragment.onSwitchToggled(compoundButton, z);
    }
}
