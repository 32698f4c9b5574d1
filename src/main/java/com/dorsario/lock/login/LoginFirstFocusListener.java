/*
 * Focus listener that hands each focus change, with the view and its new focus flag, to the login
 * fragment's onUsernameFocusChanged; it keeps no state besides that fragment.
 */
package com.dorsario.lock.login;

import android.view.View;

final class LoginFirstFocusListener implements View.OnFocusChangeListener {
    private final LoginFragment fragment;

    private LoginFirstFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(LoginFragment fragment) {
        return new LoginFirstFocusListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.fragment.onUsernameFocusChanged(view, hasFocus);
    }
}
