package com.dorsario.lock.key;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.lite.R;

/**
 * Runnable that finishes a password update on its owner: success toast, screen closed, and a
 * KeyErrorResult posted so listeners learn the key changed.
 */
final class KeyUpdatePasswordRunnable implements Runnable {
    private final KeyUpdatePasswordFragment owner;

    private KeyUpdatePasswordRunnable(KeyUpdatePasswordFragment keyUpdatePasswordFragment$1) {
        this.owner = keyUpdatePasswordFragment$1;
    }

    /**
     * Returns a new instance on every call, each holding its owner.
     */
    public static Runnable create(KeyUpdatePasswordFragment keyUpdatePasswordFragment$1) {
        return new KeyUpdatePasswordRunnable(keyUpdatePasswordFragment$1);
    }

    @Override
    public void run() {
        this.owner.dismissWaitingProgress();
        this.owner.showToast(R.string.key_update_pwd_hint_success);
        this.owner.getActivity().onBackPressed();
        EventBusHelper.getInstance().post(new KeyErrorResult());
    }
}
