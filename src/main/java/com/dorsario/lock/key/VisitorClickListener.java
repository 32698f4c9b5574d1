/*
 * Click listener that passes the captured dialog and the clicked view to a static helper on the
 * visitor-share fragment.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;

final class VisitorClickListener implements View.OnClickListener {
    private final CustomDialog sharePanel;

    private VisitorClickListener(CustomDialog sharePanel) {
        this.sharePanel = sharePanel;
    }

    public static View.OnClickListener create(CustomDialog sharePanel) {
        return new VisitorClickListener(sharePanel);
    }

    @Override
    public void onClick(View view) {
        // Static call; no fragment instance is kept.
        KeyShareToVistorFragment.dismissDialog(sharePanel, view);
    }
}
