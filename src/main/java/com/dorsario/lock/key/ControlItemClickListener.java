package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;

/**
 * Click listener that passes the dialog given at creation and the clicked view to
 * KeyControlFragment.onResetInput.
 */
final class ControlItemClickListener implements View.OnClickListener {
    private final KeyControlFragment fragment;
    private final CustomDialog item;

    private ControlItemClickListener(KeyControlFragment fragment, CustomDialog item) {
        this.fragment = fragment;
        this.item = item;
    }

    public static View.OnClickListener create(KeyControlFragment fragment, CustomDialog item) {
        return new ControlItemClickListener(fragment, item);
    }

    @Override
    public void onClick(View view) {
        fragment.onResetInput(item, view);
    }
}
