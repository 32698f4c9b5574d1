/*
 * Click listener that keeps only a dialog, not a fragment. On click it calls the static
 * UpgradeDialogFragment.dismissDialog with that dialog and the clicked view.
 */
package com.dorsario.lock.user.fragment;

import android.app.Dialog;
import android.view.View;

final class UpgradeStaticClickListener implements View.OnClickListener {
    private final Dialog dialog;

    private UpgradeStaticClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog) {
        return new UpgradeStaticClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        UpgradeDialogFragment.dismissDialog(this.dialog, view);
    }
}
