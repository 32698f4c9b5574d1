/*
 * Holds a view captured at creation alongside the fragment. On click it calls onUpgradeConfirm
 * with the captured view first and the clicked view second.
 */
package com.dorsario.lock.user.fragment;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {
    private final MeFragment fragment;
    private final View view;

    private ViewClickListener(MeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public static View.OnClickListener create(MeFragment fragment, View view) {
        return new ViewClickListener(fragment, view);
    }

    @Override
    public void onClick(View view) {
        // The parameter shadows the field, so this.view is the captured view and view is the one
        // that was clicked.
        this.fragment.onUpgradeConfirm(this.view, view);
    }
}
