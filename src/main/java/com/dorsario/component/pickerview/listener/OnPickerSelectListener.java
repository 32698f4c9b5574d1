/*
 * Called from PickerItem.onPicked on OK, before any OnPickListener, with the same time.
 */
package com.dorsario.component.pickerview.listener;

import com.dorsario.component.pickerview.PickerItem;

/**
 * Receives the time confirmed in a PickerItem, in milliseconds.
 */
public interface OnPickerSelectListener {
    void onPickerSelected(PickerItem item, long millis);
}
