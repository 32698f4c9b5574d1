/*
 * Draws a seven-cell strip for the week containing a chosen day and turns touches into day picks
 * and week paging. Two calendars hold the state: current is the picked day, and weekStart is the
 * Sunday of the shown week. Every cell's date is weekStart plus its column. A GestureDetector maps
 * taps to columns and horizontal flings to week shifts. Both compare against the clock, so the
 * future stays out of reach, and a pick is reported with a 1-based month.
 */
package com.dorsario.component.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * One week, Sunday to Saturday, with the weekday names over the day numbers. The current day is
 * circled; tapping a day makes it current and reports it, swiping sideways shows the previous or
 * next week. Days after today cannot be picked.
 */
public class WeekView extends View {
    private static final int SELECTED_COLOR = 0xff3fb837;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * getShortWeekdays is indexed by Calendar constants, 1 for Sunday to 7 for Saturday, so onDraw
     * reads it at Calendar.SUNDAY + column.
     */
    private final String[] weekdayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
    private final Calendar current = Calendar.getInstance();
    /**
     * Sunday of the shown week.
     */
    private final Calendar weekStart = Calendar.getInstance();
    private final GestureDetector gestureDetector;
    private OnDateClickListener listener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is in scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        circlePaint.setColor(SELECTED_COLOR);
        showWeekOf(current);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The column is the x position divided by a seventh of the width, clamped to 0..6.
                // With a width of 700, x = 350 gives column 3, and x = 700 at the right edge would
                // give 7, which is clamped to 6.
                int index = (int) (e.getX() / (getWidth() / 7f));
                onDayTapped(Math.max(0, Math.min(6, index)));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings page. A right swipe (positive velocity) goes back
                // one week and a left swipe goes forward.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    shiftWeek(velocityX > 0 ? -1 : 1);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the day current and shows its week; month is 1-based.
     */
    public void setCurrentDay(int year, int month, int day) {
        // Calendar months are 0-based, so the 1-based month is shifted down by one.
        current.set(year, month - 1, day);
        showWeekOf(current);
        invalidate();
    }

    private void showWeekOf(Calendar day) {
        weekStart.setTimeInMillis(day.getTimeInMillis());
        // DAY_OF_WEEK runs from 1 for Sunday, so going back DAY_OF_WEEK - 1 days lands on Sunday;
        // from a Wednesday (4) that is 3 days back. The time of day is kept.
        weekStart.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - weekStart.get(Calendar.DAY_OF_WEEK));
    }

    private void shiftWeek(int weeks) {
        Calendar next = (Calendar) weekStart.clone();
        next.add(Calendar.DAY_OF_MONTH, 7 * weeks);
        // The target Sunday must not be after now, so paging forward stops at the week containing
        // today. From a Wednesday, next week's Sunday is four days ahead and is refused.
        if (next.after(Calendar.getInstance())) {
            return;
        }
        weekStart.setTimeInMillis(next.getTimeInMillis());
        invalidate();
    }

    private Calendar dayAt(int index) {
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    private void onDayTapped(int index) {
        Calendar day = dayAt(index);
        // Future days are ignored, with no selection change and no callback.
        if (day.after(Calendar.getInstance())) {
            return;
        }
        current.setTimeInMillis(day.getTimeInMillis());
        invalidate();
        // The view is invalidated before the listener runs, and the listener gets a 1-based month.
        if (listener != null) {
            listener.onDateClick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Comparing year and day of year matches calendar days regardless of time of day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 64dp is the preferred height; resolveSize gives way to an exact size, or a smaller
        // at-most size, from the parent.
        int height = resolveSize((int) (64 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float nameY = getHeight() * 0.3f;
        float dayY = getHeight() * 0.75f;
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            Calendar day = dayAt(i);
            float cx = cellWidth * i + cellWidth / 2f;
            textPaint.setColor(0xff999999);
            canvas.drawText(weekdayNames[Calendar.SUNDAY + i], cx, nameY, textPaint);
            boolean selected = sameDay(day, current);
            if (selected) {
                // The radius is 40% of the smaller of the cell width and half the height, so the
                // circle fits both ways.
                float radius = Math.min(cellWidth, getHeight() / 2f) * 0.4f;
                // dayY is the text baseline, so moving the centre up by a third of the text size
                // centres the circle roughly on the digits.
                canvas.drawCircle(cx, dayY - textPaint.getTextSize() / 3f, radius, circlePaint);
            }
            // Selected days are white on the circle, future days light grey, and all others dark.
            textPaint.setColor(selected ? 0xffffffff : day.after(today) ? 0xffcccccc : 0xff333333);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, dayY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the detector does not consume fall back to normal View handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface OnDateClickListener {
        /**
         * month is 1-based.
         */
        void onDateClick(int year, int month, int day);
    }
}
