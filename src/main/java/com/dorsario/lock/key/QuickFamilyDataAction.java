package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes KeyFamilyListEvent items to the quick fragment, the same event type used by
 * FamilyQrDataAction.
 */
final class QuickFamilyDataAction implements Action1 {
    private final KeyShareToFamilyQuickFragment quickFragment;

    private QuickFamilyDataAction(KeyShareToFamilyQuickFragment quickFragment) {
        this.quickFragment = quickFragment;
    }

    public static Action1 create(KeyShareToFamilyQuickFragment quickFragment) {
        return new QuickFamilyDataAction(quickFragment);
    }

    @Override
    public void call(Object o) {
        quickFragment.onFamilyMembersEvent((KeyShareToFamilyFragment.KeyFamilyListEvent) o);
    }
}
