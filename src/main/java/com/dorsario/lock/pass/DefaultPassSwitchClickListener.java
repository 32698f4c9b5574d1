package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks on the key list item to the fragment's onKeyListClick handler.
 */
final class DefaultPassSwitchClickListener implements View.OnClickListener {

    private final DefaultPassFragment fragment;

    private DefaultPassSwitchClickListener(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DefaultPassFragment fragment) {
        return new DefaultPassSwitchClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onKeyListClick(v);
    }
}
