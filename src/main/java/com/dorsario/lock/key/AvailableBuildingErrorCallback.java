/*
 * Adapts an RxJava Action1 error callback to AvailableBuildingChooseFragment, so a failed stream
 * hands its Throwable to the fragment's handleError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class AvailableBuildingErrorCallback implements Action1 {
    private final AvailableBuildingChooseFragment arg$1;

    private AvailableBuildingErrorCallback(AvailableBuildingChooseFragment availableBuildingChooseFragment) {
        this.arg$1 = availableBuildingChooseFragment;
    }

    /**
     * The constructor is private, so this static factory is the only way to build an instance.
     */
    public static Action1 create(AvailableBuildingChooseFragment availableBuildingChooseFragment) {
        return new AvailableBuildingErrorCallback(availableBuildingChooseFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The raw Action1 receives Object; the cast throws ClassCastException if anything other
        // than a Throwable arrives.
        this.arg$1.handleError((Throwable) obj);
    }
}
