package com.dorsario.lock.key;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.lite.R;

/**
 * Runnable that ends a successful reset on the held KeyControlFragment: the key entry is removed,
 * listeners are notified and the screen closes.
 */
final class DelayedTask implements Runnable {
    private final KeyControlFragment owner;

    private DelayedTask(KeyControlFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(KeyControlFragment owner) {
        return new DelayedTask(owner);
    }

    @Override
    public void run() {
        owner.hideLoading();
        owner.showToast(R.string.key_hint_reset_success);
        LockKeyDatabase.getInstance().deleteKeyById(owner.key.id);
        EventBusHelper.getInstance().post(new KeyErrorResult());
        owner.getActivity().onBackPressed();
    }
}
