/*
 * RxJava callback that forwards each emission, uncast, to
 * MyGatewayUpdatePasswordFragment.onPasswordChanged. It behaves the same as
 * UpdatePasswordIdAction, so the fragment gets one handler whichever of the two is subscribed.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class UpdatePasswordSuccessAction implements Action1 {

    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;


    private UpdatePasswordSuccessAction(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static Action1 create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordSuccessAction(updatePasswordFragment);
    }

    @Override
    public void call(Object object) {
        this.updatePasswordFragment.onPasswordChanged(object);
    }
}
