/*
 * Shared, stateless RxJava error callback: its single instance casts each emitted value to
 * Throwable and passes it to SearchKeyChainListFragment.ignoreError.
 */
package com.dorsario.lock.key.keychain;

import rx.functions.Action1;

final class ThrowableLogAction implements Action1
{
    private static final ThrowableLogAction INSTANCE = new ThrowableLogAction();

    private ThrowableLogAction() {}

    public static Action1 getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable)
    {
        SearchKeyChainListFragment.ignoreError((Throwable) throwable);
    }
}
