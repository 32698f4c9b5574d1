package com.dorsario.lock.key;

import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.library.LockResult;

/**
 * Runnable that ends a failed reset on the held KeyControlFragment: the loading dialog closes and
 * the lock error fixed at creation is shown.
 */
final class IndexedTask implements Runnable {
    private final KeyControlFragment owner;
    private final int index;

    private IndexedTask(KeyControlFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public static Runnable create(KeyControlFragment owner, int index) {
        return new IndexedTask(owner, index);
    }

    @Override
    public void run() {
        owner.hideLoading();
        ToastUtils.show(LockResult.getErrorMessage(owner.getContext(), index), owner.getContext());
    }
}
