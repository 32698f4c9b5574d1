/*
 * Click listener holding only a dialog; a click hands that dialog and the clicked view to the
 * static KeyDeviceApplyManageFragment.dismissDialog.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class KeyDeviceApplyDeleteClickListener implements View.OnClickListener {
    private final CustomDialog arg$1;

    private KeyDeviceApplyDeleteClickListener(CustomDialog customDialog) {
        this.arg$1 = customDialog;
    }

    public static View.OnClickListener lambdaFactory$(CustomDialog customDialog) {
        return new KeyDeviceApplyDeleteClickListener(customDialog);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The static call needs no fragment instance, so the listener stays tied to the dialog
        // alone.
        KeyDeviceApplyManageFragment.dismissDialog(this.arg$1, view);
    }
}
