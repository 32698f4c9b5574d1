/*
 * Click listener bound to a ListDialog that forwards taps on its cancel view to
 * ListDialog.onCancelClick, which notifies the caller's listener and dismisses the dialog.
 */
package com.dorsario.component.dialog2;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final ListDialog dialog;

    private CancelClickListener(ListDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ListDialog dialog) {
        return new CancelClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onCancelClick(v);
    }
}
