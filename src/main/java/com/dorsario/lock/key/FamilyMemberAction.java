/*
 * Adapts an Rx item callback to the family-share fragment, casting each item to PhoneInfo for
 * onKeyEvent.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.results.PhoneInfo;

import rx.functions.Action1;

final class FamilyMemberAction implements Action1 {
    private final KeyShareToFamilyFragment familyFragment;

    private FamilyMemberAction(KeyShareToFamilyFragment familyFragment) {
        this.familyFragment = familyFragment;
    }

    public static Action1 create(KeyShareToFamilyFragment familyFragment) {
        return new FamilyMemberAction(familyFragment);
    }

    @Override
    public void call(Object o) {
        // Any item that is not a PhoneInfo throws ClassCastException here; a null item reaches
        // onKeyEvent as null.
        familyFragment.onKeyEvent((PhoneInfo) o);
    }
}
