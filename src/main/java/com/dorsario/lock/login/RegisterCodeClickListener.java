/*
 * Forwards each click, with the clicked view, to RegisterFragment.showKeyboard; create returns it
 * typed as a plain View.OnClickListener bound to a single fragment.
 */
package com.dorsario.lock.login;

import android.view.View;

final class RegisterCodeClickListener implements View.OnClickListener {
    private final RegisterFragment fragment;

    private RegisterCodeClickListener(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RegisterFragment fragment) {
        return new RegisterCodeClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.showKeyboard(view);
    }

}
