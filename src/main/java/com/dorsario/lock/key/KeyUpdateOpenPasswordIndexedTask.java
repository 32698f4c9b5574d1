package com.dorsario.lock.key;

import android.support.v4.app.FragmentActivity;

/**
 * Runnable that asks its owner to show error number index, using the activity captured when the
 * task was built.
 */
final class KeyUpdateOpenPasswordIndexedTask implements Runnable {
    private final KeyUpdateOpenPasswordFragment$1 owner;
    private final int index;
    private final FragmentActivity activity;

    private KeyUpdateOpenPasswordIndexedTask(KeyUpdateOpenPasswordFragment$1 keyUpdateOpenPasswordFragment$1, int i, FragmentActivity fragmentActivity) {
        this.owner = keyUpdateOpenPasswordFragment$1;
        this.index = i;
        this.activity = fragmentActivity;
    }

    public static Runnable create(KeyUpdateOpenPasswordFragment$1 keyUpdateOpenPasswordFragment$1, int i, FragmentActivity fragmentActivity) {
        return new KeyUpdateOpenPasswordIndexedTask(keyUpdateOpenPasswordFragment$1, i, fragmentActivity);
    }

    /**
     * The index is passed through untouched; any range check is the owner's job.
     */
    @Override
    public void run() {
        this.owner.showError(this.index, this.activity);
    }
}
