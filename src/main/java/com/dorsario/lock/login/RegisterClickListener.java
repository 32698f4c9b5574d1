/*
 * Forwards each click, together with its view, to RegisterFragment.onBackClicked; create returns
 * it typed as View.OnClickListener and bound to one fragment.
 */
package com.dorsario.lock.login;

import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
    private final RegisterFragment fragment;

    private RegisterClickListener(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RegisterFragment fragment) {
        return new RegisterClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBackClicked(view);
    }

}
