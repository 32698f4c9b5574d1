/*
 * Adapts a KeyShareHouseFragment to the picker's OnPickListener: lambdaFactory$ wraps one
 * fragment, and every later pick on that listener reaches that same fragment, with no state of its
 * own.
 */
package com.dorsario.lock.key;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickListener;

/**
 * Forwards a picker choice and its long value to the fragment's onStartTimeSelected.
 */
final class KeyShareHouseOptionPickListener implements OnPickListener {
    /**
     * Fixed at construction and never replaced.
     */
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseOptionPickListener(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static OnPickListener lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseOptionPickListener(keyShareHouseFragment);
    }

    @Override
    public void onPick(PickerItem pickerItem, long j) {
        this.arg$1.onStartTimeSelected(pickerItem, j);
    }
}
