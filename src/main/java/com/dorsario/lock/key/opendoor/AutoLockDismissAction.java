/*
 * RxJava callback linking the event bus to AutoLockDialogFragment: call casts each emitted value
 * to AutoLockDismissEvent and passes it to onDismissEvent, which dismisses the dialog.
 */
package com.dorsario.lock.key.opendoor;

import rx.functions.Action1;

final class AutoLockDismissAction implements Action1
{
    private final AutoLockDialogFragment fragment;

    private AutoLockDismissAction(AutoLockDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Action1 create(AutoLockDialogFragment fragment)
    {
        return new AutoLockDismissAction(fragment);
    }

    @Override
    public void call(Object t)
    {
        fragment.onDismissEvent((AutoLockDialogFragment.AutoLockDismissEvent) t);
    }
}
