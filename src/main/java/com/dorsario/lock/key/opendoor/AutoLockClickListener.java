/*
 * Click listener that stores one AutoLockDialog and one OneKeyManager option when created, and on
 * every click passes that same option and the clicked view to the dialog's onCancelClick, which
 * decides the response.
 */
package com.dorsario.lock.key.opendoor;

import android.view.View;


final class AutoLockClickListener implements View.OnClickListener {
    private final AutoLockDialogFragment.AutoLockDialog owner;
    private final OneKeyManager option;

    private AutoLockClickListener(AutoLockDialogFragment.AutoLockDialog owner, OneKeyManager option) {
        this.owner = owner;
        this.option = option;
    }

    public static View.OnClickListener create(AutoLockDialogFragment.AutoLockDialog owner, OneKeyManager option) {
        return new AutoLockClickListener(owner, option);
    }

    @Override
    public void onClick(View p1) {
        owner.onCancelClick(option, p1);
    }
}
