/*
 * Click listener that forwards taps on its view to MultiKeyPassFragment.onKeyListClicked with the
 * clicked view; instances can be built only through the static create method.
 */
package com.dorsario.lock.pass;

import android.view.View;

final class MultiKeySwitchClickListener implements View.OnClickListener {

    private final MultiKeyPassFragment fragment;

    private MultiKeySwitchClickListener(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MultiKeyPassFragment fragment) {
        return new MultiKeySwitchClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onKeyListClicked(v);
    }

}
