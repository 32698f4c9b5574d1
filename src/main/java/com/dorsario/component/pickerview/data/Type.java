/*
 * hasDate adds the year, month and day wheels in TimePickerDialog, and hasTime adds the hour and
 * minute wheels.
 */
package com.dorsario.component.pickerview.data;

/**
 * Which fields a time picker shows.
 */
public enum Type {
    /**
     * Year, month, day, hour and minute.
     */
    ALL(true, true),
    YEAR_MONTH_DAY(true, false),
    HOURS_MINS(false, true);

    public final boolean hasDate;
    public final boolean hasTime;

    Type(boolean hasDate, boolean hasTime) {
        this.hasDate = hasDate;
        this.hasTime = hasTime;
    }
}
