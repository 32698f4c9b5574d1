/*
 * Holds a picked day and where it sits in the month calendar. CalendarSelectView fills
 * monthPosition with the months since the range start and dayPosition with the grid cell index, 0
 * to 41.
 */
package com.dorsario.component.calendar.monthView;

/**
 * A day in the month calendar. month is 0-based as in Calendar; monthPosition and dayPosition are
 * the cell indexes in the calendar, -1 when the day is not shown.
 */
public class DayTimeEntity {
    public int year;
    public int month;
    public int day;
    public int monthPosition;
    public int dayPosition;

    public DayTimeEntity(int year, int month, int day, int monthPosition, int dayPosition) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.monthPosition = monthPosition;
        this.dayPosition = dayPosition;
    }
}
