package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Forwards a Throwable to the family fragment's onShareError; a non-Throwable item fails the cast
 * before the call.
 */
final class FamilyErrorAction implements Action1 {
    private final KeyShareToFamilyFragment familyFragment;

    private FamilyErrorAction(KeyShareToFamilyFragment familyFragment) {
        this.familyFragment = familyFragment;
    }

    public static Action1 create(KeyShareToFamilyFragment familyFragment) {
        return new FamilyErrorAction(familyFragment);
    }

    @Override
    public void call(Object o) {
        familyFragment.onShareError((Throwable) o);
    }
}
