/*
 * Runnable that reports a failed open-password update by showing the message LockResult gives for
 * the stored index. The context for the lookup comes from the fragment, and the toast is shown
 * through the activity captured at creation.
 */
package com.dorsario.lock.key;

import android.support.v4.app.FragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.library.LockResult;

/**
 * Runnable that closes its owner's progress dialog and shows lock error number index, using the
 * activity captured when the task was built.
 */
final class KeyUpdateOpenPasswordIndexedTask implements Runnable {
    private final KeyUpdateOpenPasswordFragment owner;
    /**
     * Error index passed to LockResult.getErrorMessage; what each index means is defined in
     * LockResult.
     */
    private final int index;
    private final FragmentActivity activity;

    private KeyUpdateOpenPasswordIndexedTask(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment$1, int i, FragmentActivity fragmentActivity) {
        this.owner = keyUpdateOpenPasswordFragment$1;
        this.index = i;
        this.activity = fragmentActivity;
    }

    public static Runnable create(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment$1, int i, FragmentActivity fragmentActivity) {
        return new KeyUpdateOpenPasswordIndexedTask(keyUpdateOpenPasswordFragment$1, i, fragmentActivity);
    }

    @Override
    public void run() {
        // Dismissed first so the error toast is not shown under a waiting spinner.
        this.owner.dismissWaitingProgress();
        // The message lookup uses owner.getContext(), which on Android is null after the fragment
        // detaches; the toast uses the captured activity instead.
        ToastUtils.show(LockResult.getErrorMessage(this.owner.getContext(), this.index), this.activity);
    }
}
