/*
 * Rx success callback tied to one OpenDoorPresenter; it casts each emitted value to ApiResponse
 * and passes it to handleResult, which either opens the lock or reports the failure.
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.component.bean.ApiResponse;


import rx.functions.Action1;

final class OpenResultAction implements Action1 {
    private final OpenDoorPresenter presenter;

    private OpenResultAction(OpenDoorPresenter presenter) {
        this.presenter = presenter;
    }

    public static Action1 create(OpenDoorPresenter presenter) {
        return new OpenResultAction(presenter);
    }

    @Override
    public void call(Object p1) {
        presenter.handleResult((ApiResponse) p1);
    }
}
