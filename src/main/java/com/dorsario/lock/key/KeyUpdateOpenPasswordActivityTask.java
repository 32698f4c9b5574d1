/*
 * Closing uses the activity passed to create rather than the owner's getActivity(), which on
 * Android returns null once a fragment is detached.
 */
package com.dorsario.lock.key;

import android.support.v4.app.FragmentActivity;

import com.dorsario.lock.lite.R;

/**
 * Runnable that finishes a password update on its owner (success toast) and closes the activity
 * captured at creation time.
 */
final class KeyUpdateOpenPasswordActivityTask implements Runnable {
    private final KeyUpdateOpenPasswordFragment owner;
    private final FragmentActivity activity;

    private KeyUpdateOpenPasswordActivityTask(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment$1, FragmentActivity fragmentActivity) {
        this.owner = keyUpdateOpenPasswordFragment$1;
        this.activity = fragmentActivity;
    }

    public static Runnable create(KeyUpdateOpenPasswordFragment keyUpdateOpenPasswordFragment$1, FragmentActivity fragmentActivity) {
        return new KeyUpdateOpenPasswordActivityTask(keyUpdateOpenPasswordFragment$1, fragmentActivity);
    }

    @Override
    public void run() {
        // The progress dialog is closed first, so it is not left over the screen being exited.
        this.owner.dismissWaitingProgress();
        this.owner.showToast(R.string.key_update_pwd_hint_success);
        // A back press on the stored activity leaves the current screen the same way a user
        // pressing back would.
        this.activity.onBackPressed();
    }
}
