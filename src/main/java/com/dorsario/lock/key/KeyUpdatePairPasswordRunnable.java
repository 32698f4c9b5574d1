package com.dorsario.lock.key;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.lite.R;

/**
 * Runnable that finishes a pair-password update on its owner: success toast, screen closed, and a
 * KeyErrorResult posted so listeners learn the key changed.
 */
final class KeyUpdatePairPasswordRunnable implements Runnable {
    private final KeyUpdatePairPasswordFragment owner;

    private KeyUpdatePairPasswordRunnable(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment$1) {
        this.owner = keyUpdatePairPasswordFragment$1;
    }

    /**
     * Returns a new runnable on every call, each holding its owner.
     */
    public static Runnable create(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment$1) {
        return new KeyUpdatePairPasswordRunnable(keyUpdatePairPasswordFragment$1);
    }

    @Override
    public void run() {
        this.owner.dismissWaitingProgress();
        this.owner.showToast(R.string.key_update_pwd_hint_success);
        this.owner.getActivity().onBackPressed();
        EventBusHelper.getInstance().post(new KeyErrorResult());
    }
}
