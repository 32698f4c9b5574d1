/*
 * Adapts SmartDoorAddUserFragment to DialogInterface.OnClickListener. The dialog and the index of
 * the pressed button, i, are forwarded unchanged to onDialogClick, which decides what each button
 * does.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.DialogInterface;

final class SmartDoorAddUserDialogClickListener implements DialogInterface.OnClickListener {
    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserDialogClickListener(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static DialogInterface.OnClickListener create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserDialogClickListener(addUserFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.addUserFragment.onDialogClick(dialogInterface, i);
    }
}
