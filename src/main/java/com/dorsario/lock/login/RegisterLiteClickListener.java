/*
 * Forwards each click, together with the clicked view, to RegisterLiteFragment.onBackClick; create
 * returns it typed as View.OnClickListener and bound to one fragment.
 */
package com.dorsario.lock.login;

import android.view.View;

final class RegisterLiteClickListener implements View.OnClickListener {
    private final RegisterLiteFragment fragment;

    private RegisterLiteClickListener(final RegisterLiteFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RegisterLiteFragment fragment) {
        return new RegisterLiteClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBackClick(view);
    }

}
