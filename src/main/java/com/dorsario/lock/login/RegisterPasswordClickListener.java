/*
 * Forwards each click, with the clicked view, to RegisterPasswordFragment.onUserAgreementClick;
 * create returns it typed as a plain View.OnClickListener and bound to one fragment instance.
 */
package com.dorsario.lock.login;

import android.view.View;

final class RegisterPasswordClickListener implements View.OnClickListener {
    private final RegisterPasswordFragment fragment;

    private RegisterPasswordClickListener(final RegisterPasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(RegisterPasswordFragment fragment) {
        return new RegisterPasswordClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onUserAgreementClick(view);
    }

}
