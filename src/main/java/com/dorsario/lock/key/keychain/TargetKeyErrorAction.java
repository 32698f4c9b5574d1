/*
 * Shared, stateless RxJava error callback: its single instance casts each emitted value to
 * Throwable and hands it to TargetKeySelectFragment.ignoreError.
 */
package com.dorsario.lock.key.keychain;

import rx.functions.Action1;

final class TargetKeyErrorAction implements Action1
{
    private static final TargetKeyErrorAction INSTANCE = new TargetKeyErrorAction();

    private TargetKeyErrorAction() {}

    public static Action1 getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable)
    {
        TargetKeySelectFragment.ignoreError((Throwable) throwable);
    }
}
