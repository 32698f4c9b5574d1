/*
 * Picker callback that forwards the chosen PickerItem and time value to
 * SmartDoorAddUserFragment.onTimeSelected. It is kept apart from the date listener so that each
 * picker's result lands in its own handler.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

final class SmartDoorAddUserTimePickListener implements OnPickerSelectListener {

    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserTimePickListener(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static OnPickerSelectListener create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserTimePickListener(addUserFragment);
    }

    @Override
    public void onPickerSelected(PickerItem pickerItem, long time) {
        this.addUserFragment.onTimeSelected(pickerItem, time);
    }
}
