/*
 * Called by TimePickerDialog.onPicked after OK closes the dialog, with a time within the dialog's
 * range.
 */
package com.dorsario.component.pickerview.listener;

import com.dorsario.component.pickerview.TimePickerDialog;

/**
 * Receives the time confirmed in a TimePickerDialog, in milliseconds.
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog picker, long millis);
}
