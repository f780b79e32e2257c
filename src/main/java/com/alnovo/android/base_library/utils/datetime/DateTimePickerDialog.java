package com.alnovo.android.base_library.utils.datetime;

import android.app.Activity;

/**
 * Picks a date only; the listener gets 0 for hour and minute.
 */
public class DateTimePickerDialog extends DateTimePickerBase {

    public DateTimePickerDialog(Activity activity, OnDateTimeSetListener listener) {
        super(activity, listener);
    }

    public DateTimePickerDialog setTitle(int titleRes) {
        dateTitleRes = titleRes;
        return this;
    }

    public DateTimePickerDialog setDate(long millis) {
        date.setTimeInMillis(millis);
        return this;
    }

    public DateTimePickerDialog setAccentColor(int color) {
        accentColor = color;
        return this;
    }

    /**
     * Opens at the given date (month 0-based).
     */
    public void show(int year, int month, int day) {
        date.set(year, month, day);
        showDate();
    }

    @Override
    protected void onDateSet(int year, int month, int day) {
        if (listener != null)
            listener.onDateTimeSet(year, month, day, 0, 0);
    }
}
