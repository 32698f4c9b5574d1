/*
 * OnClickListener holding one KeyUpdatePasswordFragment; a click passes the view straight to that
 * fragment's onConfirmClick and does nothing else.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class KeyUpdatePasswordClickListener implements OnClickListener {
    private final KeyUpdatePasswordFragment fragment;

    private KeyUpdatePasswordClickListener(KeyUpdatePasswordFragment keyUpdatePasswordFragment) {
        this.fragment = keyUpdatePasswordFragment;
    }

    /**
     * The private constructor leaves this factory as the only way to make one.
     */
    public static OnClickListener create(KeyUpdatePasswordFragment keyUpdatePasswordFragment) {
        return new KeyUpdatePasswordClickListener(keyUpdatePasswordFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onConfirmClick(view);
    }
}
