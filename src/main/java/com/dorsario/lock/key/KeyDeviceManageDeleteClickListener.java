/*
 * Click listener tied to one dialog; a click passes that dialog and the clicked view to the static
 * KeyDeviceManageFragment.dismissDialog.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class KeyDeviceManageDeleteClickListener implements View.OnClickListener {
    private final CustomDialog arg$1;

    private KeyDeviceManageDeleteClickListener(CustomDialog customDialog) {
        this.arg$1 = customDialog;
    }

    public static View.OnClickListener lambdaFactory$(CustomDialog customDialog) {
        return new KeyDeviceManageDeleteClickListener(customDialog);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // No fragment instance is held, since the static method takes the dialog directly.
        KeyDeviceManageFragment.dismissDialog(this.arg$1, view);
    }
}
