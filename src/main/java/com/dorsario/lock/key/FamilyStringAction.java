package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes an emitted String to onShareSuccess; a null item passes the cast and reaches the fragment.
 */
final class FamilyStringAction implements Action1 {
    private final KeyShareToFamilyFragment familyFragment;

    private FamilyStringAction(KeyShareToFamilyFragment familyFragment) {
        this.familyFragment = familyFragment;
    }

    public static Action1 create(KeyShareToFamilyFragment familyFragment) {
        return new FamilyStringAction(familyFragment);
    }

    @Override
    public void call(Object o) {
        familyFragment.onShareSuccess((String) o);
    }
}
