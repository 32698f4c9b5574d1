/*
 * Error path of the password update: LockResult turns the stored index into a message, which is
 * shown as a toast, and the owner's context is used for both the lookup and the display.
 */
package com.dorsario.lock.key;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.library.LockResult;

/**
 * Runnable that closes its owner's progress dialog and shows the lock error given by the stored
 * index.
 */
final class KeyUpdatePasswordIndexTask implements Runnable {
    private final KeyUpdatePasswordFragment owner;
    private final int index;

    private KeyUpdatePasswordIndexTask(KeyUpdatePasswordFragment keyUpdatePasswordFragment$1, int i) {
        this.owner = keyUpdatePasswordFragment$1;
        this.index = i;
    }

    public static Runnable create(KeyUpdatePasswordFragment keyUpdatePasswordFragment$1, int i) {
        return new KeyUpdatePasswordIndexTask(keyUpdatePasswordFragment$1, i);
    }

    @Override
    public void run() {
        // The waiting dialog is removed first so the toast is not hidden behind it.
        this.owner.dismissWaitingProgress();
        ToastUtils.show(LockResult.getErrorMessage(this.owner.getContext(), this.index), this.owner.getContext());
    }
}
