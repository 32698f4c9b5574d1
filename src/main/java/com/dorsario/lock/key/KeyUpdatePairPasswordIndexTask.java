/*
 * Unlike the open-password variant, this uses the owner's getContext() for both the message lookup
 * and the toast. The toast therefore depends on the fragment still having a context when this
 * runs.
 */
package com.dorsario.lock.key;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.library.LockResult;

/**
 * Runnable that closes its owner's progress dialog and shows the lock error given by the captured
 * index.
 */
final class KeyUpdatePairPasswordIndexTask implements Runnable {
    private final KeyUpdatePairPasswordFragment owner;
    /**
     * Index passed to LockResult.getErrorMessage to choose the message text.
     */
    private final int index;

    private KeyUpdatePairPasswordIndexTask(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment$1, int i) {
        this.owner = keyUpdatePairPasswordFragment$1;
        this.index = i;
    }

    public static Runnable create(KeyUpdatePairPasswordFragment keyUpdatePairPasswordFragment$1, int i) {
        return new KeyUpdatePairPasswordIndexTask(keyUpdatePairPasswordFragment$1, i);
    }

    @Override
    public void run() {
        // The progress dialog is closed before the error toast appears.
        this.owner.dismissWaitingProgress();
        ToastUtils.show(LockResult.getErrorMessage(this.owner.getContext(), this.index), this.owner.getContext());
    }
}
