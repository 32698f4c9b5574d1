/*
 * Receives errors of the door-info request that SmartDoorAddUserFragment.onViewCreated subscribes,
 * including the TaskException that mapBeanResponse throws on a failed answer, and hands them to
 * onBeanError, which shows them as a toast.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * The error callback for the bean request. Its argument must be a Throwable.
 */
final class SmartDoorAddUserBeanErrorAction implements Action1 {

    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserBeanErrorAction(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static Action1 create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserBeanErrorAction(addUserFragment);
    }

    @Override
    public void call(Object object) {
        this.addUserFragment.onBeanError((Throwable) object);
    }


}
