/*
 * Click listener tied to one KeyUpdatePairPasswordFragment; it forwards each click and the clicked
 * view to that fragment's onConfirmClick, so the handling stays inside the fragment.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class KeyUpdatePairPasswordClickListener implements OnClickListener {
    private final KeyUpdatePairPasswordFragment fragment;

    private KeyUpdatePairPasswordClickListener(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment) {
        this.fragment = keyUpdatePairPasswordFragment;
    }

    /**
     * Objects are built only through this factory; the private constructor blocks any other way.
     */
    public static OnClickListener create(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment) {
        return new KeyUpdatePairPasswordClickListener(keyUpdatePairPasswordFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onConfirmClick(view);
    }
}
