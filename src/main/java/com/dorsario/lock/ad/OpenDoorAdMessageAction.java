/*
 * Action that holds one OpenDoorAdDialogFragment and forwards each AnnounceMessage to that
 * fragment's onDismissEvent.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.message.event.AnnounceMessage;

import rx.functions.Action1;

final /* synthetic */ class OpenDoorAdMessageAction implements Action1 {
    /**
     * A strong reference, so the fragment stays reachable for as long as this action is
     * referenced.
     */
    private final OpenDoorAdDialogFragment fragment;

    private OpenDoorAdMessageAction(OpenDoorAdDialogFragment openDoorAdDialogFragment) {
        this.fragment = openDoorAdDialogFragment;
    }

    public static Action1 create(OpenDoorAdDialogFragment openDoorAdDialogFragment) {
        return new OpenDoorAdMessageAction(openDoorAdDialogFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onDismissEvent((AnnounceMessage) obj);
    }
}
