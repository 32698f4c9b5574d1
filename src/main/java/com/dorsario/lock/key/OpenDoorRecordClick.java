/*
 * Click listener bound to one CustomDialog. Each click calls the static
 * KeyOpenDoorRecordFragment.onWrongPasswordConfirm with that dialog and the clicked view, so no
 * fragment instance is held.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


final class OpenDoorRecordClick implements View.OnClickListener {
    private final CustomDialog item;

    private OpenDoorRecordClick(final CustomDialog item) {
        this.item = item;
    }

    public static View.OnClickListener create(final CustomDialog item) {
        return new OpenDoorRecordClick(item);
    }

    @Override
    public void onClick(View v) {
        KeyOpenDoorRecordFragment.onWrongPasswordConfirm(item, v);
    }
}
