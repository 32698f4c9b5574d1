/*
 * Adapts a raw Action1 to the fragment's countdown handler by casting each emitted value; a value
 * that is not a Long fails with ClassCastException inside call.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

/**
 * Forwards each countdown tick to MyGatewayUpdatePasswordFragment.onCountdownTick. The value must
 * be a Long.
 */
final class UpdatePasswordTickAction implements Action1 {
    /**
     * Held strongly for as long as this action itself is referenced.
     */
    private final MyGatewayUpdatePasswordFragment fragment;

    private UpdatePasswordTickAction(MyGatewayUpdatePasswordFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MyGatewayUpdatePasswordFragment fragment) {
        return new UpdatePasswordTickAction(fragment);
    }

    @Override
    public void call(Object value) {
        fragment.onCountdownTick((Long) value);
    }
}
