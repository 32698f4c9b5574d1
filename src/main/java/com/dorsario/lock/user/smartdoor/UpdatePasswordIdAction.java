/*
 * RxJava callback tied to one MyGatewayUpdatePasswordFragment. It calls the same onPasswordChanged
 * as UpdatePasswordSuccessAction and does not cast, so either can serve as the callback, and any
 * type or null is accepted.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * Each emission is the password-change response, passed to onPasswordChanged.
 */
final class UpdatePasswordIdAction implements Action1 {

    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;

    private UpdatePasswordIdAction(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static Action1 create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordIdAction(updatePasswordFragment);
    }

    @Override
    public void call(Object object) {
        this.updatePasswordFragment.onPasswordChanged(object);
    }


}
