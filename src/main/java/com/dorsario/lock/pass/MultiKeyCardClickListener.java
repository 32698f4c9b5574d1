package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks on a key card to the fragment's onItemClicked handler.
 */
final class MultiKeyCardClickListener implements View.OnClickListener {

    private final MultiKeyPassFragment fragment;

    private MultiKeyCardClickListener(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiKeyPassFragment fragment) {
        return new MultiKeyCardClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onItemClicked(v);
    }

}
