package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


/**
 * Click listener that gives the fragment a dialog chosen when the listener was made, so it can
 * read the new password typed into that dialog.
 */
final class KeyDeviceApplyClickListener implements View.OnClickListener {
    private final KeyDeviceApplyManageFragment arg$1;
    private final CustomDialog arg$2;

    private KeyDeviceApplyClickListener(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, CustomDialog customDialog) {
        this.arg$1 = keyDeviceApplyManageFragment;
        this.arg$2 = customDialog;
    }

    public static View.OnClickListener lambdaFactory$(KeyDeviceApplyManageFragment keyDeviceApplyManageFragment, CustomDialog customDialog) {
        return new KeyDeviceApplyClickListener(keyDeviceApplyManageFragment, customDialog);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The dialog comes first, then the clicked view, matching the order of onResetPasswordConfirmed's
        // parameters.
        this.arg$1.onResetPasswordConfirmed(this.arg$2, view);
    }
}
