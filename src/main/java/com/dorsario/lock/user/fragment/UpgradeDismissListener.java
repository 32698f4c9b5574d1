/*
 * Reports the dismissal of the dialog it is attached to back to the fragment's onDismissed. It
 * passes on the DialogInterface received from the platform unchanged.
 */
package com.dorsario.lock.user.fragment;

import android.content.DialogInterface;

final class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    private final UpgradeDialogFragment fragment;

    private UpgradeDismissListener(UpgradeDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnDismissListener create(UpgradeDialogFragment fragment) {
        return new UpgradeDismissListener(fragment);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.fragment.onDismissed(dialogInterface);
    }
}
