/*
 * Picker callback that passes the chosen PickerItem and its time value to
 * SmartDoorAddUserFragment.onDateSelected. It is a separate class from the time listener, so date
 * picks and time picks reach different handlers in the fragment.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.component.pickerview.PickerItem;
import com.dorsario.component.pickerview.listener.OnPickerSelectListener;

final class SmartDoorAddUserDatePickListener implements OnPickerSelectListener {

    private final SmartDoorAddUserFragment addUserFragment;

    private SmartDoorAddUserDatePickListener(SmartDoorAddUserFragment addUserFragment) {
        this.addUserFragment = addUserFragment;
    }

    public static OnPickerSelectListener create(SmartDoorAddUserFragment addUserFragment) {
        return new SmartDoorAddUserDatePickListener(addUserFragment);
    }

    @Override
    public void onPickerSelected(PickerItem pickerItem, long time) {
        this.addUserFragment.onDateSelected(pickerItem, time);
    }
}
