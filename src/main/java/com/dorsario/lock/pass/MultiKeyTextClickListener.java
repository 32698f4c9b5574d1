/*
 * Holds a single MultiKeyPassFragment and passes each click's view straight through to it; the
 * private constructor makes create, which returns the OnClickListener interface type, the only
 * factory.
 */
package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks on the text view to the fragment's onMyKeysClicked handler.
 */
final class MultiKeyTextClickListener implements View.OnClickListener {

    private final MultiKeyPassFragment fragment;

    private MultiKeyTextClickListener(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiKeyPassFragment fragment) {
        return new MultiKeyTextClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onMyKeysClicked(v);
    }

}
