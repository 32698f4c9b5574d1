/*
 * Action1 holding a UserKeyInfoManager that casts each emitted value to CodeResult and hands it to
 * that manager's syncKeys, so key results feed key syncing.
 */
package com.dorsario.lock;

import com.dorsario.lock.key.results.CodeResult;

import rx.functions.Action1;

final class KeyOpAction implements Action1 {
    private final UserKeyInfoManager owner;

    private KeyOpAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Action1 of(UserKeyInfoManager owner) {
        return new KeyOpAction(owner);
    }

    @Override
    public void call(Object codeResult) {
        owner.syncKeys((CodeResult) codeResult);
    }
}
