/*
 * Builds a month grid in code: a header with previous and next arrows around a year-month title, a
 * weekday row, and six rows of seven day cells. shownMonth, kept on the 1st, decides what render
 * writes into the 42 cells. rangeStart and rangeEnd bound paging and which days are enabled, and
 * selectedDayMillis marks the highlighted day. Every state change (selected date, range, paging or
 * a tap) ends in render. A tap on an enabled day is reported as a DayTimeEntity with a 0-based
 * month.
 */
package com.dorsario.component.calendar.monthView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar limited to a range of months. The arrows page between the months of the range,
 * days after the range's end day cannot be picked, and the selected day is highlighted. Tapping a
 * day reports it to the OnDateSelectListener.
 */
public class CalendarSelectView extends LinearLayout {
    private static final int SELECTED_COLOR = 0xff3fb837;

    private final TextView titleView;
    /**
     * Six rows of seven cover any month: at most six leading blanks plus 31 days fill 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    /**
     * Null until setCalendarRange; a null bound puts no limit on paging or picking.
     */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private final Calendar shownMonth = Calendar.getInstance();
    /**
     * -1 means nothing is selected, and render then highlights no cell.
     */
    private long selectedDayMillis = -1;
    private OnDateSelectListener listener;

    public CalendarSelectView(Context context) {
        this(context, null);
    }

    public CalendarSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = cell("\u2039");
        previous.setOnClickListener(v -> showMonth(-1));
        TextView next = cell("\u203a");
        next.setOnClickListener(v -> showMonth(1));
        titleView = cell("");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(previous, new LayoutParams(0, dp(44), 1f));
        // Weights of 1:5:1 give the title five sevenths of the header width between the arrows.
        header.addView(titleView, new LayoutParams(0, dp(44), 5f));
        header.addView(next, new LayoutParams(0, dp(44), 1f));
        addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = cell(names[i]);
            name.setTextColor(0xff999999);
            weekdays.addView(name, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekdays);

        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView day = cell("");
                // index is captured per cell so the click handler knows its grid position, 0..41
                // in reading order.
                final int index = row * 7 + col;
                day.setOnClickListener(v -> onCellClick(index));
                cells[index] = day;
                line.addView(day, new LayoutParams(0, dp(40), 1f));
            }
            addView(line);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setText(text);
        return view;
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels, dropping the fraction.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The day (any time of it) shown as selected; the calendar opens on its month.
     */
    public void setSelectedDate(long millis) {
        selectedDayMillis = millis;
        shownMonth.setTimeInMillis(millis);
        // Moving to the 1st keeps shownMonth a plain month marker, so firstCellOffset and
        // getActualMaximum see the intended month.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        render();
    }

    /**
     * The months from start to end can be shown; days after end cannot be picked. The entities
     * name the first and last month of the range.
     */
    public void setCalendarRange(Calendar start, Calendar end, DayTimeEntity startEntity, DayTimeEntity endEntity) {
        // The arguments are cloned so later changes by the caller do not move the range.
        rangeStart = (Calendar) start.clone();
        rangeEnd = (Calendar) end.clone();
        if (startEntity != null) {
            rangeStart.set(startEntity.year, startEntity.month, 1);
        }
        if (endEntity != null) {
            // Only the year and month are replaced. The day of month stays that of end and is the
            // last pickable day of the final month.
            rangeEnd.set(Calendar.YEAR, endEntity.year);
            rangeEnd.set(Calendar.MONTH, endEntity.month);
        }
        // The shown month is pulled into the range: to the last month when it falls after the
        // range, and to the first when it falls before.
        if (monthIndex(shownMonth) > monthIndex(rangeEnd)) {
            shownMonth.set(rangeEnd.get(Calendar.YEAR), rangeEnd.get(Calendar.MONTH), 1);
        } else if (monthIndex(shownMonth) < monthIndex(rangeStart)) {
            shownMonth.set(rangeStart.get(Calendar.YEAR), rangeStart.get(Calendar.MONTH), 1);
        }
        render();
    }

    public void setOnItemClickListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    private static int monthIndex(Calendar c) {
        // Counts months in one sequence, so December and the following January differ by exactly
        // one and comparisons need no separate year check.
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    private void showMonth(int delta) {
        Calendar target = (Calendar) shownMonth.clone();
        target.add(Calendar.MONTH, delta);
        // A null bound is not checked, so without a range the arrows page freely.
        if ((rangeStart != null && monthIndex(target) < monthIndex(rangeStart))
                || (rangeEnd != null && monthIndex(target) > monthIndex(rangeEnd))) {
            return;
        }
        shownMonth.setTimeInMillis(target.getTimeInMillis());
        render();
    }

    private int firstCellOffset() {
        Calendar first = (Calendar) shownMonth.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Gives the number of blank cells before day 1. A month starting on a Tuesday (3) gets
        // offset 2, so cell 2 shows day 1.
        return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private void render() {
        titleView.setText(String.format(Locale.getDefault(), "%d-%02d",
                shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH) + 1));
        Calendar selected = Calendar.getInstance();
        // Without a selection, selected stays at now, but the selectedDayMillis check below keeps
        // it from highlighting anything.
        if (selectedDayMillis >= 0) {
            selected.setTimeInMillis(selectedDayMillis);
        }
        int offset = firstCellOffset();
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            // Cell i shows day i - offset + 1. Indexes giving less than 1 or more than the month's
            // length are blanked and disabled.
            int day = i - offset + 1;
            TextView cell = cells[i];
            // Every cell is reset first, since the same cells are reused for each month shown.
            cell.setBackgroundColor(0);
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setEnabled(false);
                continue;
            }
            cell.setText(String.valueOf(day));
            boolean enabled = isPickable(day);
            cell.setEnabled(enabled);
            cell.setTextColor(enabled ? 0xff333333 : 0xffcccccc);
            if (selectedDayMillis >= 0 && selected.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                    && selected.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH)
                    && selected.get(Calendar.DAY_OF_MONTH) == day) {
                cell.setBackgroundColor(SELECTED_COLOR);
                cell.setTextColor(0xffffffff);
            }
        }
    }

    private boolean isPickable(int day) {
        if (rangeEnd == null) {
            return true;
        }
        // Months before the last are fully pickable. In the last month, days up to rangeEnd's day
        // are pickable, so with rangeEnd on the 15th, the 16th onward are disabled. rangeStart
        // does not limit days.
        int shown = monthIndex(shownMonth);
        int last = monthIndex(rangeEnd);
        return shown < last || (shown == last && day <= rangeEnd.get(Calendar.DAY_OF_MONTH));
    }

    private void onCellClick(int index) {
        // Uses the same index-to-day mapping as render, so taps on blank or disabled cells are
        // rejected here too.
        int day = index - firstCellOffset() + 1;
        if (day < 1 || day > shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH) || !isPickable(day)) {
            return;
        }
        Calendar picked = (Calendar) shownMonth.clone();
        picked.set(Calendar.DAY_OF_MONTH, day);
        selectedDayMillis = picked.getTimeInMillis();
        // The highlight is redrawn before the listener runs.
        render();
        if (listener != null) {
            // monthPosition is the number of months from the range's first month, or 0 when no
            // range is set. dayPosition is the grid index.
            int monthPosition = rangeStart == null ? 0 : monthIndex(shownMonth) - monthIndex(rangeStart);
            listener.onDateSelected(new DayTimeEntity(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH),
                    day, monthPosition, index));
        }
    }

    public interface OnDateSelectListener {
        void onDateSelected(DayTimeEntity day);
    }
}
