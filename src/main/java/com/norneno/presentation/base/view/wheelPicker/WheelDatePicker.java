package com.norneno.presentation.base.view.wheelPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date chosen on three wheels: day, month and year.
 * <p>
 * Dates travel as text: {@link #getDate()} / {@link #setDate(String)} use the server's form
 * (yyyy-MM-dd), {@link #getFormattedDate()} and {@link #formatDate(String)} the form shown to the
 * user (dd.MM.yyyy). The years run from {@value #MIN_YEAR} to the latest year set with
 * {@link #setMaxYear(int)}.
 */
public class WheelDatePicker extends LinearLayout {

    static final int MIN_YEAR = 1900;
    private static final String RAW_PATTERN = "yyyy-MM-dd";
    private static final String DISPLAY_PATTERN = "dd.MM.yyyy";

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        dayPicker = new NumberPicker(context);
        monthPicker = new NumberPicker(context);
        yearPicker = new NumberPicker(context);

        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);

        // getMonths returns 13 entries to allow calendars with a thirteenth month; only the first
        // 12 are shown.
        String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();
        String[] monthNames = new String[12];
        System.arraycopy(months, 0, monthNames, 0, 12);
        // Values 0-11 match Calendar.MONTH, so the wheel value goes to Calendar unchanged.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(monthNames);

        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(currentYear);
        // The year wheel stops at both ends instead of jumping from the current year to 1900.
        yearPicker.setWrapSelectorWheel(false);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

        // The day range is still 1-31 here, so today's day always fits before updateDayRange
        // narrows it.
        dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
        monthPicker.setValue(today.get(Calendar.MONTH));
        yearPicker.setValue(currentYear);
        updateDayRange();

        // The day wheel needs no listener, since changing the day never changes the number of
        // days.
        NumberPicker.OnValueChangeListener rangeUpdater = (picker, oldVal, newVal) -> updateDayRange();
        monthPicker.setOnValueChangedListener(rangeUpdater);
        yearPicker.setOnValueChangedListener(rangeUpdater);

        // Month names are wider than numbers, so the month wheel gets 1.5 shares to each number
        // wheel's one.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(dayPicker, params);
        addView(monthPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.5f));
        addView(yearPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The latest year that can be chosen; a later chosen year moves back to it.
     */
    public void setMaxYear(int year) {
        // Never below 1900, so the wheel's maximum never falls under its minimum.
        int maxYear = Math.max(MIN_YEAR, year);
        yearPicker.setMaxValue(maxYear);
        if (yearPicker.getValue() > maxYear) {
            yearPicker.setValue(maxYear);
        }
        // Moving the year can change February's length, so the day range is checked again.
        updateDayRange();
    }

    /**
     * The chosen date in the server's form, yyyy-MM-dd.
     */
    public String getDate() {
        return format(RAW_PATTERN, selectedCalendar().getTime());
    }

    /**
     * Moves the wheels to date, given in the server's form (or the displayed one); text that is
     * not a date leaves them as they are.
     */
    public void setDate(@Nullable String date) {
        Date parsed = parse(date);
        if (parsed == null) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        int year = calendar.get(Calendar.YEAR);
        // A year outside the wheel's range changes nothing rather than being clamped.
        if (year < yearPicker.getMinValue() || year > yearPicker.getMaxValue()) return;
        yearPicker.setValue(year);
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        // Month and year are set first, so the day's range matches them before the day is set.
        updateDayRange();
        dayPicker.setValue(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));
    }

    /**
     * The chosen date as shown to the user, dd.MM.yyyy.
     */
    public String getFormattedDate() {
        return format(DISPLAY_PATTERN, selectedCalendar().getTime());
    }

    /**
     * Turns a date in the server's form into the form shown to the user; null for no date or text
     * that is not a date.
     */
    @Nullable
    public String formatDate(@Nullable String date) {
        Date parsed = parse(date);
        return parsed == null ? null : format(DISPLAY_PATTERN, parsed);
    }

    private Calendar selectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time, so the result holds only the wheels' date at midnight.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        // Clamps the day to the month's length, e.g. a 31 with April chosen becomes 30.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    /**
     * Keeps the day wheel within the chosen month, e.g. 1-29 for February 2020.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // E.g. 31 March moved to February 2021 becomes 28 February.
        if (dayPicker.getValue() > days) {
            dayPicker.setValue(days);
        }
        dayPicker.setMaxValue(days);
    }

    @Nullable
    private static Date parse(@Nullable String date) {
        // Blank text counts as no date.
        if (date == null || date.trim().isEmpty()) return null;
        // The server's form is tried first and the displayed form second; text in neither gives
        // null.
        for (String pattern : new String[]{RAW_PATTERN, DISPLAY_PATTERN}) {
            // Locale.US keeps the digits Western whatever the device's language; non-lenient
            // parsing rejects dates like 2021-02-30 instead of rolling them into March.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(date.trim());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    private static String format(String pattern, Date date) {
        // A new formatter each call, as SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
