/*
 * Adapts MyGatewayUpdatePasswordFragment to View.OnClickListener through create and passes each
 * clicked view to onModifyClick. UpdatePasswordSecondClickListener does the same for
 * onSubmitClick, so the two steps have separate listeners.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Sends clicks on the forgotten-password view to onModifyClick, which asks for an SMS code.
 */
final class UpdatePasswordFirstClickListener implements View.OnClickListener {

    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;

    private UpdatePasswordFirstClickListener(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static View.OnClickListener create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordFirstClickListener(updatePasswordFragment);
    }

    @Override
    public void onClick(View view) {
        this.updatePasswordFragment.onModifyClick(view);
    }
}
