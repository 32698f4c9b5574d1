/*
 * Binds a KeyControlFragment and a flag fixed at creation into one Action1, so every emitted
 * result reaches openUpgradeActivity together with that same flag.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Action1 that passes the creation-time enabled flag and the Boolean result to
 * KeyControlFragment.openUpgradeActivity.
 */
final class BooleanResultCallback implements Action1 {
    private final KeyControlFragment fragment;
    private final boolean enabled;

    private BooleanResultCallback(KeyControlFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    public static Action1 create(KeyControlFragment fragment, boolean enabled) {
        return new BooleanResultCallback(fragment,enabled);
    }

    @Override
    public void call(Object result) {
        // The cast requires the source to emit Boolean values; any other type throws
        // ClassCastException inside call.
        fragment.openUpgradeActivity(enabled, (Boolean)result);
    }
}
