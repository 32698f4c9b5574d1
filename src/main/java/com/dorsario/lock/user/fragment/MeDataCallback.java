package com.dorsario.lock.user.fragment;

import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.lock.message.event.UnreadCountEvent;

import rx.functions.Action1;

/**
 * Forwards each unread-message event to the fragment; the cast throws ClassCastException if the
 * stream emits anything other than UnreadCountEvent.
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
        this.fragment.onUnreadEvent((BaseEvent) ((UnreadCountEvent) obj));
    }
}
