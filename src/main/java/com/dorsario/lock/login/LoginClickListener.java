package com.dorsario.lock.login;

import android.view.View;

/**
 * Click listener that passes the clicked view to the fragment's login handler.
 */
final class LoginClickListener implements View.OnClickListener {
    private final LoginFragment fragment;

    private LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(LoginFragment fragment) {
        return new LoginClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.openPrivacyPolicy(view);
    }
}
