package com.dorsario.lock.key;

import android.support.v4.app.FragmentActivity;

/**
 * Runnable that reports a finished password update to its owner together with the activity
 * captured at creation time.
 */
final class KeyUpdateOpenPasswordActivityTask implements Runnable {
    private final KeyUpdateOpenPasswordFragment$1 owner;
    private final FragmentActivity activity;

    private KeyUpdateOpenPasswordActivityTask(KeyUpdateOpenPasswordFragment$1 keyUpdateOpenPasswordFragment$1, FragmentActivity fragmentActivity) {
        this.owner = keyUpdateOpenPasswordFragment$1;
        this.activity = fragmentActivity;
    }

    public static Runnable create(KeyUpdateOpenPasswordFragment$1 keyUpdateOpenPasswordFragment$1, FragmentActivity fragmentActivity) {
        return new KeyUpdateOpenPasswordActivityTask(keyUpdateOpenPasswordFragment$1, fragmentActivity);
    }

    /**
     * The activity is whichever one was passed in when the task was built, even if it has since
     * been destroyed.
     */
    @Override
    public void run() {
        this.owner.onPasswordUpdated(this.activity);
    }
}
