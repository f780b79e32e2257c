package com.alnovo.android.base_library.utils.datetime;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date, then a time of day within [minHour:minMinute, maxHour:maxMinute]; a time outside
 * that range is moved to its nearer end. Built with DateTimePickerBuilder.
 */
public class DateTimePicker extends DateTimePickerBase {

    int timeTitleRes = 0;
    int minHour = 0;
    int minMinute = 0;
    int maxHour = 23;
    int maxMinute = 59;
    boolean is24Hour = true;

    DateTimePicker(Activity activity, OnDateTimeSetListener listener) {
        super(activity, listener);
    }

    public void show() {
        showDate();
    }

    @Override
    protected void onDateSet(final int year, final int month, final int day) {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                int time = Math.max(minHour * 60 + minMinute, Math.min(maxHour * 60 + maxMinute, hour * 60 + minute));
                if (listener != null)
                    listener.onDateTimeSet(year, month, day, time / 60, time % 60);
            }
        }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), is24Hour);
        if (timeTitleRes != 0)
            dialog.setTitle(timeTitleRes);
        show(dialog);
    }
}
