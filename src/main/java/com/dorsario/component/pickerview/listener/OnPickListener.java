/*
 * Called from PickerItem.onPicked on OK, after any OnPickerSelectListener, with the same time.
 */
package com.dorsario.component.pickerview.listener;

import com.dorsario.component.pickerview.PickerItem;

/**
 * Receives the time confirmed in a PickerItem, in milliseconds.
 */
public interface OnPickListener {
    void onPick(PickerItem item, long millis);
}
