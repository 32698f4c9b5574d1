/*
 * Click listener that sends every click to KeyDeviceManageFragment.onUnbindConfirm with the
 * clicked view, keeping only the fragment reference.
 */
package com.dorsario.lock.key;

import android.view.View;


final class KeyDeviceManageClickListener implements View.OnClickListener {
    private final KeyDeviceManageFragment arg$1;

    private KeyDeviceManageClickListener(KeyDeviceManageFragment keyDeviceManageFragment) {
        this.arg$1 = keyDeviceManageFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyDeviceManageFragment keyDeviceManageFragment) {
        return new KeyDeviceManageClickListener(keyDeviceManageFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The clicked view is passed through unchanged.
        this.arg$1.onUnbindConfirm(view);
    }
}
