package com.dorsario.lock.key;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickListener;

/**
 * Forwards each picker choice and its long value straight to onEndTimeSelected. No mapping or filtering
 * happens here.
 */
final class KeyShareHousePickListener implements OnPickListener {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHousePickListener(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static OnPickListener lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHousePickListener(keyShareHouseFragment);
    }

    @Override
    public void onPick(PickerItem pickerItem, long j) {
        this.arg$1.onEndTimeSelected(pickerItem, j);
    }
}
