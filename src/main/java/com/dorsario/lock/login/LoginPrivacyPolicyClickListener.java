/*
 * Keeps a reference to one login fragment for as long as the listener is attached to a view, and
 * does no work of its own on a click.
 */
package com.dorsario.lock.login;

import android.view.View;

/**
 * Click listener that passes the clicked view to the fragment's openPrivacyPolicy.
 */
final class LoginPrivacyPolicyClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    private LoginPrivacyPolicyClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginPrivacyPolicyClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openPrivacyPolicy(view);
    }
}
