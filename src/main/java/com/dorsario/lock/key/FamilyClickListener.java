/*
 * Click listener that hands each click, with the dialog captured at creation, to a static helper
 * on the family-share fragment.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;

final class FamilyClickListener implements View.OnClickListener {
    private final CustomDialog sharePanel;

    private FamilyClickListener(CustomDialog sharePanel) {
        this.sharePanel = sharePanel;
    }

    public static View.OnClickListener create(CustomDialog sharePanel) {
        return new FamilyClickListener(sharePanel);
    }

    @Override
    public void onClick(View view) {
        // Static call: no fragment instance is held, only the dialog.
        KeyShareToFamilyFragment.dismissAlert(sharePanel, view);
    }
}
