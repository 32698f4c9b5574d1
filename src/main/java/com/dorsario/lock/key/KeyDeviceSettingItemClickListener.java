/*
 * Click listener that captures a dialog when made and, on click, hands that dialog and the clicked
 * view to KeyDeviceSettingFragment.onResetPasswordConfirm, so the fragment gets back the exact
 * dialog the click came from.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class KeyDeviceSettingItemClickListener implements View.OnClickListener {
    private final KeyDeviceSettingFragment arg$1;
    private final CustomDialog arg$2;

    private KeyDeviceSettingItemClickListener(KeyDeviceSettingFragment keyDeviceSettingFragment, CustomDialog customDialog) {
        this.arg$1 = keyDeviceSettingFragment;
        this.arg$2 = customDialog;
    }

    public static View.OnClickListener lambdaFactory$(KeyDeviceSettingFragment keyDeviceSettingFragment, CustomDialog customDialog) {
        return new KeyDeviceSettingItemClickListener(keyDeviceSettingFragment, customDialog);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Dialog first, then the clicked view, matching onResetPasswordConfirm's parameters.
        this.arg$1.onResetPasswordConfirm(this.arg$2, view);
    }
}
