/*
 * Click listener that sends taps on its view to MultiKeyPassFragment.onQuickKeyClicked and passes
 * the clicked view through; the static create method is the only way to build one.
 */
package com.dorsario.lock.pass;

import android.view.View;

final class MultiKeyFooterClickListener implements View.OnClickListener {

    private final MultiKeyPassFragment fragment;

    private MultiKeyFooterClickListener(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiKeyPassFragment fragment) {
        return new MultiKeyFooterClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onQuickKeyClicked(v);
    }

}
