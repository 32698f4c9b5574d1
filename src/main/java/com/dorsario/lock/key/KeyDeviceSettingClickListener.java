/*
 * Click listener forwarding each click, with its view, to KeyDeviceSettingFragment.onResetConfirm.
 */
package com.dorsario.lock.key;

import android.view.View;


final class KeyDeviceSettingClickListener implements View.OnClickListener {
    private final KeyDeviceSettingFragment arg$1;

    private KeyDeviceSettingClickListener(KeyDeviceSettingFragment keyDeviceSettingFragment) {
        this.arg$1 = keyDeviceSettingFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyDeviceSettingFragment keyDeviceSettingFragment) {
        return new KeyDeviceSettingClickListener(keyDeviceSettingFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Only the fragment is held, so the same handler runs for every view this is set on.
        this.arg$1.onResetConfirm(view);
    }
}
