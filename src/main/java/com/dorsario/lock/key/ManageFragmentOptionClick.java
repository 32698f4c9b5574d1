package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.component.dialog2.CustomDialog;


/**
 * Click listener that binds one dialog to the fragment, so onResetPasswordEntered learns which dialog the
 * click came from as well as the clicked view.
 */
final class ManageFragmentOptionClick implements View.OnClickListener {
    private final KeyManageFragment fragment;

    private final CustomDialog option;

    private ManageFragmentOptionClick(final KeyManageFragment fragment, final CustomDialog option) {
        this.fragment = fragment;
        this.option = option;
    }

    public static View.OnClickListener create(final KeyManageFragment fragment, final CustomDialog option) {
        return new ManageFragmentOptionClick(fragment, option);
    }

    @Override
    public void onClick(View v) {
        fragment.onResetPasswordEntered(option, v);
    }
}
