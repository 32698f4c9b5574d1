/*
 * Stateless RxJava callback that forwards each emission to the static
 * SmartDoorAddUserFragment.onBeanHandled. Because it holds no state, a single shared instance is
 * enough, and getInstance returns it.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class SmartDoorAddUserSingletonAction implements Action1 {
    private static final SmartDoorAddUserSingletonAction instance = new SmartDoorAddUserSingletonAction();

    private SmartDoorAddUserSingletonAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object object) {
        SmartDoorAddUserFragment.onBeanHandled(object);
    }
}
