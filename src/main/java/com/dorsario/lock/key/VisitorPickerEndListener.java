package com.dorsario.lock.key;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

/**
 * Sends the picker selection to onEndTimeSelected; this callback is kept apart from
 * VisitorPickerChangeListener so each can be attached to a different picker.
 */
final class VisitorPickerEndListener implements OnPickerSelectListener {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorPickerEndListener(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static OnPickerSelectListener create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorPickerEndListener(visitorFragment);
    }

    @Override
    public void onPickerSelected(PickerItem item, long value) {
        visitorFragment.onEndTimeSelected(item, value);
    }
}
