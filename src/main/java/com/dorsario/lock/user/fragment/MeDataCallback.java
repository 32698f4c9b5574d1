package com.dorsario.lock.user.fragment;

import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.lock.message.event.MessageEvent2;

import rx.functions.Action1;

/**
 * Forwards each unread-message event to the fragment; the cast throws ClassCastException if the
 * stream emits anything other than MessageEvent2.
 */
final class MeDataCallback implements Action1 {
    private final MeFragment fragment;

    private MeDataCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MeFragment fragment) {
        return new MeDataCallback(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onUnreadEvent((BaseEvent) ((MessageEvent2) obj));
    }
}
