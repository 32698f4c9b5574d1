package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener that hands every click on to the fragment's onClick; it holds a strong
 * reference to the fragment for as long as the view keeps it.
 */
final class ManageFragmentClick implements View.OnClickListener {
    private final KeyManageFragment fragment;

    private ManageFragmentClick(final KeyManageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final KeyManageFragment fragment) {
        return new ManageFragmentClick(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onClick(v);
    }
}
