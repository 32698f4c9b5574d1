package com.dorsario.lock.key;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickListener;

/**
 * Forwards a picker choice and its long value to the fragment through the static access$15300. The
 * fragment is passed in explicitly because the target is static.
 */
final class KeyShareHouseOptionPickListener implements OnPickListener {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseOptionPickListener(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static OnPickListener lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseOptionPickListener(keyShareHouseFragment);
    }

    @Override
    public void onPick(PickerItem pickerItem, long j) {
        KeyShareHouseFragment.access$15300(this.arg$1, pickerItem, j);
    }
}
