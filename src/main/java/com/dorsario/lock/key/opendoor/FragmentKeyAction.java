package com.dorsario.lock.key.opendoor;

import com.dorsario.baselib.event.BaseEvent;
import com.dorsario.lock.key.event.KeysEvent;


import rx.functions.Action1;

/**
 * Rx callback that casts each event to KeysEvent and passes it to reloadKeys; other event
 * types throw ClassCastException.
 */
final class FragmentKeyAction implements Action1 {
    private final OpenDoorFragment fragment;

    private FragmentKeyAction(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment) {
        return new FragmentKeyAction(fragment);
    }

    @Override
    public void call(Object p1) {
        fragment.reloadKeys((BaseEvent) (KeysEvent) p1);
    }
}
