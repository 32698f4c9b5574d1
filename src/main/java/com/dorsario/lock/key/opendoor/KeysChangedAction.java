/*
 * A raw Action1 handed to an Rx subscription; create is its only factory.
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.lock.key.event.KeysEvent;

import rx.functions.Action1;

/**
 * Rx callback for the keys-synced event: the open-door page reloads its local keys, as it does
 * for FragmentKeyAction's events.
 */
final class KeysChangedAction implements Action1 {
    private final OpenDoorFragment fragment;

    private KeysChangedAction(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment) {
        return new KeysChangedAction(fragment);
    }

    @Override
    public void call(Object p1) {
        // Because of this cast, the observed stream must only emit KeysEvent instances; anything
        // else throws ClassCastException here.
        fragment.reloadKeys((KeysEvent) p1);
    }
}
