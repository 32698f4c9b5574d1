package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks to the fragment's onMyKeysClick, keeping the fragment as the only click handler.
 */
final class DefaultPassClickListener implements View.OnClickListener {

    private final DefaultPassFragment fragment;

    private DefaultPassClickListener(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DefaultPassFragment fragment) {
        return new DefaultPassClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onMyKeysClick(v);
    }
}
