/*
 * Shows one wheel per field and keeps a single Calendar value as the source of truth. The
 * constructor clamps the starting time into the configured range, and onCreate builds the wheels
 * and buttons. Each wheel change is read back into the value by onWheelChanged, clamped, and
 * written out again by refreshWheels. OK dismisses the dialog and passes the value to onPicked,
 * which subclasses may override. The dialog keeps the Config its Builder filled and reads it again
 * on every refresh.
 */
package com.dorsario.component.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dorsario.component.pickerview.data.Type;
import com.dorsario.component.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A dialog with wheels for the fields of its Type (year, month, day, hour, minute). The value is
 * kept between the minimum and maximum; "OK" reports it in milliseconds, with seconds zeroed.
 */
public class TimePickerDialog extends Dialog {
    protected final Config config;
    /**
     * Clamped into the range in the constructor and after every wheel change. Seconds and
     * milliseconds are zeroed once, in the constructor.
     */
    private final Calendar value = Calendar.getInstance();
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * True while refreshWheels writes the wheels, so onWheelChanged ignores any change that
     * writing causes.
     */
    private boolean updating;

    protected TimePickerDialog(Context context, Config config) {
        super(context);
        this.config = config;
        // A starting time outside the range snaps to the nearer limit.
        value.setTimeInMillis(clamp(config.currentMillis));
        value.set(Calendar.SECOND, 0);
        value.set(Calendar.MILLISECOND, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(getContext());
        wheels.setGravity(Gravity.CENTER);
        // Wheels exist only for the type's fields, so the null checks elsewhere decide which
        // fields are read and written.
        if (config.type.hasDate) {
            yearPicker = addWheel(wheels);
            monthPicker = addWheel(wheels);
            dayPicker = addWheel(wheels);
        }
        if (config.type.hasTime) {
            hourPicker = addWheel(wheels);
            minutePicker = addWheel(wheels);
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> cancel());
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dismiss();
            // value was clamped in the constructor and on the last wheel change, so the reported
            // time lies within the range.
            onPicked(value.getTimeInMillis());
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
        // Sets the ranges and positions of the new wheels from value.
        refreshWheels();
    }

    private NumberPicker addWheel(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocks focus on the wheel's text field, so the wheels are changed by scrolling rather
        // than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Reads the wheels into the value, clamps it into range and shows it again.
     */
    private void onWheelChanged() {
        if (updating) {
            return;
        }
        if (yearPicker != null) {
            // The day is set to 1 before the year and month so the month cannot roll over. Moving
            // from the 31st of one month to a 30-day month would otherwise land on the 1st of the
            // month after. With day 1 first, the day is then capped at 30.
            value.set(Calendar.DAY_OF_MONTH, 1);
            value.set(Calendar.YEAR, yearPicker.getValue());
            // The wheel shows months 1 to 12, while Calendar months run 0 to 11.
            value.set(Calendar.MONTH, monthPicker.getValue() - 1);
            int day = Math.min(dayPicker.getValue(), value.getActualMaximum(Calendar.DAY_OF_MONTH));
            value.set(Calendar.DAY_OF_MONTH, day);
        }
        if (hourPicker != null) {
            value.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
            value.set(Calendar.MINUTE, minutePicker.getValue());
        }
        // Picks outside the range snap back. With a minimum in June of some year, choosing March
        // of that year moves the wheels to the minimum's date and time.
        value.setTimeInMillis(clamp(value.getTimeInMillis()));
        refreshWheels();
    }

    private void refreshWheels() {
        updating = true;
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(config.minMillis);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(config.maxMillis);
        if (yearPicker != null) {
            // The year wheel spans the limits' years. The month and day wheels always show their
            // full spans, and clamping in onWheelChanged undoes a pick past a limit.
            setRange(yearPicker, min.get(Calendar.YEAR), max.get(Calendar.YEAR), value.get(Calendar.YEAR));
            setRange(monthPicker, 1, 12, value.get(Calendar.MONTH) + 1);
            // The day range follows the month currently in value, for example 1 to 30 for a 30-day
            // month.
            setRange(dayPicker, 1, value.getActualMaximum(Calendar.DAY_OF_MONTH), value.get(Calendar.DAY_OF_MONTH));
        }
        if (hourPicker != null) {
            setRange(hourPicker, 0, 23, value.get(Calendar.HOUR_OF_DAY));
            setRange(minutePicker, 0, 59, value.get(Calendar.MINUTE));
        }
        updating = false;
    }

    private void setRange(NumberPicker picker, int from, int to, int current) {
        picker.setMinValue(from);
        // If the minimum's year is after the maximum's, the year wheel still gets a valid range of
        // one value.
        picker.setMaxValue(Math.max(from, to));
        picker.setValue(current);
        picker.setWrapSelectorWheel(config.cyclic);
    }

    private long clamp(long millis) {
        // Expects minMillis <= maxMillis; otherwise every value becomes minMillis.
        return Math.max(config.minMillis, Math.min(config.maxMillis, millis));
    }

    /**
     * The value was confirmed.
     */
    protected void onPicked(long millis) {
        // The base behaviour hands the value to the config's OnDateSetListener, if one is set;
        // PickerItem overrides this.
        if (config.onDateSetListener != null) {
            config.onDateSetListener.onDateSet(this, millis);
        }
    }

    /**
     * What the builders collect.
     */
    protected static class Config {
        Type type = Type.ALL;
        boolean cyclic = true;
        /**
         * Without limits set, the wheels run from 1900 to 2100.
         */
        long minMillis = yearStart(1900);
        /**
         * 60000 ms is one minute, so the maximum is the last whole minute before yearStart(2101),
         * matching the minute wheel.
         */
        long maxMillis = yearStart(2101) - 60000L;
        /**
         * Read when the Config is created, that is when a Builder is constructed, not when the
         * dialog opens.
         */
        long currentMillis = System.currentTimeMillis();
        OnDateSetListener onDateSetListener;
    }

    private static long yearStart(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight at the start of the year in
        // the default time zone.
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }

    public static class Builder {
        private final Context context;
        protected final Config config = new Config();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(OnDateSetListener listener) {
            config.onDateSetListener = listener;
            return this;
        }

        public Builder setType(Type type) {
            config.type = type;
            return this;
        }

        /**
         * Whether the wheels wrap around from their last value to their first.
         */
        public Builder setCyclic(boolean cyclic) {
            config.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillis(long millis) {
            config.minMillis = millis;
            return this;
        }

        public Builder setMaxMillis(long millis) {
            config.maxMillis = millis;
            return this;
        }

        public Builder setCurrentMillis(long millis) {
            config.currentMillis = millis;
            return this;
        }

        public TimePickerDialog build() {
            // Each build uses this Builder's single Config object.
            return new TimePickerDialog(context, config);
        }
    }
}
