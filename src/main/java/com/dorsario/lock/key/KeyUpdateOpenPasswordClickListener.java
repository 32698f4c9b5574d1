/*
 * Click listener bound to one KeyUpdateOpenPasswordFragment; every click, with its source view,
 * goes to that fragment's onConfirmClick, which does the real handling.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class KeyUpdateOpenPasswordClickListener implements OnClickListener {
    private final KeyUpdateOpenPasswordFragment fragment;

    private KeyUpdateOpenPasswordClickListener(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment) {
        this.fragment = keyUpdateOpenPasswordFragment;
    }

    /**
     * This factory is the only way to build one, since the constructor is private.
     */
    public static OnClickListener create(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment) {
        return new KeyUpdateOpenPasswordClickListener(keyUpdateOpenPasswordFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onConfirmClick(view);
    }
}
