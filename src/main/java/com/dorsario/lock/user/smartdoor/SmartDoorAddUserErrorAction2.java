package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * The error callback for the bean request. Its argument must be a Throwable.
 */
final class SmartDoorAddUserErrorAction2 implements Action1 {

    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserErrorAction2(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static Action1 create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserErrorAction2(addUserFragment);
    }

    @Override
    public void call(Object object) {
        this.addUserFragment.onBeanError((Throwable) object);
    }


}
