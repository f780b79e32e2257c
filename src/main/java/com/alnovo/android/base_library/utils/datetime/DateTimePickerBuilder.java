package com.alnovo.android.base_library.utils.datetime;

import androidx.fragment.app.FragmentActivity;

/**
 * Sets up and shows a DateTimePicker.
 */
public class DateTimePickerBuilder {

    private final DateTimePicker picker;

    public DateTimePickerBuilder(FragmentActivity activity, DateTimePicker.OnDateTimeSetListener listener) {
        picker = new DateTimePicker(activity, listener);
    }

    public DateTimePickerBuilder setDateTitle(int titleRes) {
        picker.dateTitleRes = titleRes;
        return this;
    }

    public DateTimePickerBuilder setTimeTitle(int titleRes) {
        picker.timeTitleRes = titleRes;
        return this;
    }

    /**
     * The date and time the dialogs open at.
     */
    public DateTimePickerBuilder setInitialDate(long millis) {
        picker.date.setTimeInMillis(millis);
        return this;
    }

    public DateTimePickerBuilder setMinHour(int hour) {
        picker.minHour = hour;
        return this;
    }

    public DateTimePickerBuilder setMinMinute(int minute) {
        picker.minMinute = minute;
        return this;
    }

    public DateTimePickerBuilder setMaxHour(int hour) {
        picker.maxHour = hour;
        return this;
    }

    public DateTimePickerBuilder setMaxMinute(int minute) {
        picker.maxMinute = minute;
        return this;
    }

    public DateTimePickerBuilder set24HourMode(boolean is24Hour) {
        picker.is24Hour = is24Hour;
        return this;
    }

    public DateTimePickerBuilder setAccentColor(int color) {
        picker.accentColor = color;
        return this;
    }

    public void show() {
        picker.show();
    }
}
