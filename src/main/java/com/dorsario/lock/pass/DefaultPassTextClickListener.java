/*
 * The private constructor leaves create as the only way to build one; create returns the plain
 * OnClickListener type, and the listener keeps a strong reference to the fragment for as long as
 * it lives.
 */
package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks on the quick-key item to the fragment's onQuickKeyClick handler.
 */
final class DefaultPassTextClickListener implements View.OnClickListener {

    private final DefaultPassFragment fragment;

    private DefaultPassTextClickListener(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DefaultPassFragment fragment) {
        return new DefaultPassTextClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onQuickKeyClick(v);
    }
}
