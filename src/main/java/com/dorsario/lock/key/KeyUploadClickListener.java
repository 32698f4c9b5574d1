/*
 * Click listener bound to one KeyUploadFragment; it forwards every click, with its view, to the
 * fragment's onUploadClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class KeyUploadClickListener implements OnClickListener {
    private final KeyUploadFragment fragment;

    private KeyUploadClickListener(KeyUploadFragment keyUploadFragment) {
        this.fragment = keyUploadFragment;
    }

    /**
     * This is the only way to construct one, because the constructor is private.
     */
    public static OnClickListener create(KeyUploadFragment keyUploadFragment) {
        return new KeyUploadClickListener(keyUploadFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onUploadClick(view);
    }
}
