/*
 * RxJava error callback for the details request: each argument is cast to Throwable and given to
 * SmartDoorDetailsFragment.onDetailsError. A value of another type would throw ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class SmartDoorDetailsErrorAction implements Action1 {
    private final SmartDoorDetailsFragment detailsFragment;


    private SmartDoorDetailsErrorAction(SmartDoorDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public static Action1 create(SmartDoorDetailsFragment detailsFragment) {
        return new SmartDoorDetailsErrorAction(detailsFragment);
    }

    @Override
    public void call(Object object) {
        this.detailsFragment.onDetailsError((Throwable) object);
    }


}
