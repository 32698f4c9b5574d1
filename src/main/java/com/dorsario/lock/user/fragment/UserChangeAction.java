/*
 * Turns UserUpdateEvent items from MeFragment's event subscription into calls to showUserChange,
 * through a raw RxJava Action1.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.lock.user.UserUpdateEvent;

import rx.functions.Action1;

final class UserChangeAction implements Action1 {
    private final MeFragment fragment;

    private UserChangeAction(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MeFragment fragment) {
        return new UserChangeAction(fragment);
    }

    @Override
    public void call(Object o) {
        // Only UserUpdateEvent items are subscribed here, so the cast matches the event type
        // registered.
        fragment.showUserChange((UserUpdateEvent) o);
    }
}
