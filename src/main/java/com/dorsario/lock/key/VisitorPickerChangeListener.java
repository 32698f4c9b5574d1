package com.dorsario.lock.key;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

/**
 * Sends the picker selection to onStartTimeSelected, with the item and its long value passed as
 * received.
 */
final class VisitorPickerChangeListener implements OnPickerSelectListener {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorPickerChangeListener(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static OnPickerSelectListener create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorPickerChangeListener(visitorFragment);
    }

    @Override
    public void onPickerSelected(PickerItem item, long value) {
        visitorFragment.onStartTimeSelected(item, value);
    }
}
