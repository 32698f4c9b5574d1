/*
 * Holds the chosen start and end days of a calendar range, forwards click events to a single
 * optional listener, and compares a day with a year and month.
 */
package com.dorsario.component.helper;

import com.dorsario.component.views.CalendarView;

public class CalendarDateHelper {
    public CalendarView.CalendarDay startDate;
    public CalendarView.CalendarDay endDate;
    private DateClickListener clickListener;

    public interface DateClickListener {
        void onClick();
    }

    public boolean isUnselected(CalendarView.CalendarDay calendarDay){
        // A coordinate of -1 on either axis of clickPoint marks a day that has not been clicked.
        return calendarDay.clickPoint.x == -1 || calendarDay.clickPoint.y == -1;
    }

    public void setClickListener(DateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void fireClick(){
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    public int compareDate(CalendarView.CalendarDay date, int year, int month) {
        // Year counts 10000 and month 100, and the day is ignored; e.g. year 1 month 12 against
        // year 2 month 1 gives -8900, a negative value meaning earlier.
        return date.year*10000 + date.month*100 - year*10000 - month*100;
    }


}
