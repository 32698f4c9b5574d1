/*
 * Rx error callback tied to one OpenDoorPresenter; it casts the emitted error to Throwable and
 * passes it to onNetworkError, which reports a network error to the listener.
 */
package com.dorsario.lock.key.opendoor;


import rx.functions.Action1;

final class OpenErrorAction implements Action1 {
    private final OpenDoorPresenter presenter;

    private OpenErrorAction(OpenDoorPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(OpenDoorPresenter presenter) {
        return new OpenErrorAction(presenter);
    }

    @Override
    public void call(Object p1) {
        presenter.onNetworkError((Throwable) p1);
    }
}
