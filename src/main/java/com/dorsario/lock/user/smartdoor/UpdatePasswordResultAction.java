/*
 * RxJava success callback tied through create to one MyGatewayUpdatePasswordFragment. Because it
 * does not cast, it accepts null or any type and leaves it to the fragment's onCodeSent to
 * interpret the value.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * Passes the SMS-code request's raw answer on to onCodeSent without casting.
 */
final class UpdatePasswordResultAction implements Action1 {
    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;


    private UpdatePasswordResultAction(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static Action1 create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordResultAction(updatePasswordFragment);
    }

    @Override
    public void call(Object object) {
        this.updatePasswordFragment.onCodeSent(object);
    }
}
