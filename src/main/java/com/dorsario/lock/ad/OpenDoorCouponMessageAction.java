/*
 * Action tied to one OpenDoorCouponDialogFragment that forwards each AnnounceMessage to that
 * fragment's onDismissEvent.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.message.event.AnnounceMessage;

import rx.functions.Action1;

final /* synthetic */ class OpenDoorCouponMessageAction implements Action1 {
    private final OpenDoorCouponDialogFragment fragment;

    private OpenDoorCouponMessageAction(OpenDoorCouponDialogFragment openDoorCouponDialogFragment) {
        this.fragment = openDoorCouponDialogFragment;
    }

    public static Action1 create(OpenDoorCouponDialogFragment openDoorCouponDialogFragment) {
        return new OpenDoorCouponMessageAction(openDoorCouponDialogFragment);
    }

    @Override
    public void call(Object obj) {
        // A value that is not an AnnounceMessage fails at the cast with ClassCastException before
        // the fragment is reached.
        this.fragment.onDismissEvent((AnnounceMessage) obj);
    }
}
