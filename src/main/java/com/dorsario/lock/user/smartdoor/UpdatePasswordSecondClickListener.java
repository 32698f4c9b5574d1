/*
 * Adapts MyGatewayUpdatePasswordFragment to View.OnClickListener through create. Each click passes
 * its view to onSubmitClick, the counterpart of UpdatePasswordFirstClickListener's onModifyClick.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

final class UpdatePasswordSecondClickListener implements View.OnClickListener {

    private final MyGatewayUpdatePasswordFragment updatePasswordFragment;

    private UpdatePasswordSecondClickListener(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        this.updatePasswordFragment = updatePasswordFragment;
    }

    public static View.OnClickListener create(MyGatewayUpdatePasswordFragment updatePasswordFragment) {
        return new UpdatePasswordSecondClickListener(updatePasswordFragment);
    }

    @Override
    public void onClick(View view) {
        this.updatePasswordFragment.onSubmitClick(view);
    }
}
