package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;

/**
 * Holds only the dialog, not a fragment. Every click goes to the static dismissDialog together
 * with the clicked view.
 */
final class KeyShareHouseViewClickListener implements View.OnClickListener {
    private final CustomDialog arg$1;

    private KeyShareHouseViewClickListener(CustomDialog viewHost) {
        this.arg$1 = viewHost;
    }

    public static View.OnClickListener lambdaFactory$(CustomDialog viewHost) {
        return new KeyShareHouseViewClickListener(viewHost);
    }

    @Override
    public void onClick(View view) {
        KeyShareHouseFragment.dismissDialog(this.arg$1, view);
    }
}
