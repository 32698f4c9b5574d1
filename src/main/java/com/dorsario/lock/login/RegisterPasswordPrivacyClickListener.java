/*
 * Forwards clicks on the privacy text to the fragment's package-private onPrivacyClick. create
 * hides the constructor, so each listener is bound to one fragment from the start.
 */
package com.dorsario.lock.login;

import android.view.View;

/**
 * Click listener that delegates to RegisterPasswordFragment.onPrivacyClick, passing the view that
 * was clicked.
 */
final class RegisterPasswordPrivacyClickListener implements View.OnClickListener {
    private final RegisterPasswordFragment fragment;

    private RegisterPasswordPrivacyClickListener(final RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RegisterPasswordFragment fragment) {
        return new RegisterPasswordPrivacyClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onPrivacyClick(view);
    }

}
