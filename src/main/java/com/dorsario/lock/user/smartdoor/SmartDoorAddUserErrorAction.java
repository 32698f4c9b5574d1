package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * The error callback for the add-user request. Its argument must be a Throwable.
 */
final class SmartDoorAddUserErrorAction implements Action1 {

    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserErrorAction(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static Action1 create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserErrorAction(addUserFragment);
    }

    @Override
    public void call(Object object) {
        this.addUserFragment.onResponseError((Throwable) object);
    }


}
