/*
 * An RxJava Action1 that casts each emitted value to PairLockResponse and passes it to
 * DownloadHelper.storeKey, together with the KeyDatabase given to of.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;

import rx.functions.Action1;

final class ItemResultHandler implements Action1 {
    private final KeyDatabase target;

    private ItemResultHandler(KeyDatabase target) {
        this.target = target;
    }

    public static Action1 of(KeyDatabase target) {
        return new ItemResultHandler(target);
    }

    @Override
    public void call(Object obj) {
        // Every value this handler receives is written through the same KeyDatabase instance that
        // was given to of.
        DownloadHelper.storeKey(this.target, (PairLockResponse) obj);
    }
}
