/*
 * Stateless RxJava callback that forwards each emission to the static
 * SmartDoorAddUserFragment.onResponseHandled. Since it holds no fragment, one shared instance from
 * getInstance serves every subscriber.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class SmartDoorAddUserAcceptAction implements Action1 {
    private static final SmartDoorAddUserAcceptAction instance = new SmartDoorAddUserAcceptAction();

    private SmartDoorAddUserAcceptAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object object) {
        SmartDoorAddUserFragment.onResponseHandled(object);
    }
}
