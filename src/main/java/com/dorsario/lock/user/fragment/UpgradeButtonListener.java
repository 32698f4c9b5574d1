/*
 * Click listener bound to one fragment and one dialog at creation. A click passes that dialog,
 * plus the clicked view, to openStoreAndDismiss, so the handler knows which dialog to act on.
 */
package com.dorsario.lock.user.fragment;

import android.app.Dialog;
import android.view.View;

final class UpgradeButtonListener implements View.OnClickListener {
    private final Dialog dialog;
    private final UpgradeDialogFragment fragment;

    private UpgradeButtonListener(UpgradeDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(UpgradeDialogFragment fragment, Dialog dialog) {
        return new UpgradeButtonListener(fragment, dialog);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openStoreAndDismiss(this.dialog, view);
    }
}
