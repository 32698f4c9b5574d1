/*
 * Adapts an Rx item callback to the family-share fragment, passing each emitted ApiResponse to
 * onShareResult.
 */
package com.dorsario.lock.key;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class FamilyBeanAction implements Action1 {
    private final KeyShareToFamilyFragment familyFragment;

    private FamilyBeanAction(KeyShareToFamilyFragment familyFragment) {
        this.familyFragment = familyFragment;
    }

    public static Action1 create(KeyShareToFamilyFragment familyFragment) {
        return new FamilyBeanAction(familyFragment);
    }

    @Override
    public void call(Object o) {
        // A non-ApiResponse item throws ClassCastException before the fragment is reached; a null
        // item is passed on as null.
        familyFragment.onShareResult((ApiResponse) o);
    }
}
