/*
 * Forwards a click on the title bar's message button to MeFragment.onMessageClick, passing the
 * clicked view along unchanged.
 */
package com.dorsario.lock.user.fragment;

import android.view.View;

final class MessageClickListener implements View.OnClickListener {
    private final MeFragment fragment;

    private MessageClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MeFragment fragment) {
        return new MessageClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // The fragment decides between opening messages and asking for login.
        fragment.onMessageClick(view);
    }
}
