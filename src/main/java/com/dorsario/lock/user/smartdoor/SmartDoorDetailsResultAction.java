/*
 * RxJava callback that passes each emission, uncast, to SmartDoorDetailsFragment.onDetailsResult.
 * Since no cast is made, a value of any type, or null, reaches the fragment, which must handle it.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class SmartDoorDetailsResultAction implements Action1 {
    private final SmartDoorDetailsFragment detailsFragment;

    private SmartDoorDetailsResultAction(SmartDoorDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public static Action1 create(SmartDoorDetailsFragment detailsFragment) {
        return new SmartDoorDetailsResultAction(detailsFragment);
    }

    @Override
    public void call(Object object) {
        this.detailsFragment.onDetailsResult(object);
    }


}
