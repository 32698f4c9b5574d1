/*
 * Runnable that captures a list row and a boolean and, when run, calls
 * KeyControlHouseFragment.revertSwitch with them, so the call can be posted or deferred while
 * remembering which row to act on.
 */
package com.dorsario.lock.key;

import com.dorsario.component.views.CommonListItemView;


final class KeyControlHouseItemRunnable implements Runnable {
    private final KeyControlHouseFragment arg$1;
    private final CommonListItemView arg$2;
    /**
     * Captured at creation, so a later run uses the value from that moment rather than any current
     * switch state.
     */
    private final boolean arg$3;

    private KeyControlHouseItemRunnable(KeyControlHouseFragment keyControlHouseFragment, CommonListItemView commonListItemView, boolean z) {
        this.arg$1 = keyControlHouseFragment;
        this.arg$2 = commonListItemView;
        this.arg$3 = z;
    }

    public static Runnable lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment, CommonListItemView commonListItemView, boolean z) {
        return new KeyControlHouseItemRunnable(keyControlHouseFragment, commonListItemView, z);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.revertSwitch(this.arg$2, this.arg$3);
    }
}
