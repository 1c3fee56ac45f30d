/*
 * A horizontal row of three NumberPickers for year, month and day, each with an equal share of the
 * width. Year and month share one listener that recomputes the length of the day wheel.
 * setCalendar loads a date into the wheels and widens the year range when it needs to, and getDate
 * reads the wheels back as a Date.
 */
package com.jalleza.tee.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date chooser: three wheels for year, month and day. The day wheel follows the length of the
 * chosen month.
 */
public class DatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1900;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        Calendar now = Calendar.getInstance();
        // Years run from 1900 to the current year; the max keeps the range valid even if the clock
        // reports a year before 1900.
        yearPicker = addPicker(context, MIN_YEAR, Math.max(MIN_YEAR, now.get(Calendar.YEAR)));
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        // Runs after the listeners are attached. NumberPicker.setValue does not fire
        // onValueChange, so setCalendar sets the day range itself.
        setCalendar(now);
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus stops the wheel's inner text field from taking focus and
        // bringing up the keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, params);
        return picker;
    }

    /**
     * Limits the day wheel to the days of the chosen month.
     */
    private void updateDayRange() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() and day 1 keep the set from spilling into the next month. Example: February of a
        // non-leap year gives a maximum of 28, so a chosen 31 becomes 28.
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayPicker.getValue(), max);
        dayPicker.setMaxValue(max);
        dayPicker.setValue(day);
    }

    /**
     * Shows the date of the calendar.
     */
    public void setCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // A year outside the wheel's range widens the range, so the date is shown as it is instead
        // of being clamped.
        if (year < yearPicker.getMinValue()) {
            yearPicker.setMinValue(year);
        }
        if (year > yearPicker.getMaxValue()) {
            yearPicker.setMaxValue(year);
        }
        yearPicker.setValue(year);
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range comes from the given month before the day is set, so day 31 is not clamped
        // by a shorter month left over from before.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The chosen date at 00:00 local time.
     */
    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() drops the time of day that getInstance filled in.
        cal.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return cal.getTime();
    }
}
