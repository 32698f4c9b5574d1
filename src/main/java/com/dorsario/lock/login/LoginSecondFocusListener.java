/*
 * Focus listener that hands each focus change, with the view and its new focus flag, to the login
 * fragment's onPasswordFocusChanged; it keeps no state besides that fragment.
 */
package com.dorsario.lock.login;

import android.view.View;

final class LoginSecondFocusListener implements View.OnFocusChangeListener {
    private final LoginFragment fragment;

    private LoginSecondFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginSecondFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.fragment.onPasswordFocusChanged(view, hasFocus);
    }
}
