package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * The error callback for the SMS-code request. Its argument must be a Throwable, or the cast
 * throws.
 */
final class UpdatePasswordErrorAction implements Action1 {
    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;


    private UpdatePasswordErrorAction(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static Action1 create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordErrorAction(updatePasswordFragment);
    }

    @Override
    public void call(Object object) {
        this.updatePasswordFragment.onCodeError((Throwable) object);
    }
}
