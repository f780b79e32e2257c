package com.alnovo.android.base_library.utils.datetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Shared part of the pickers: the date dialog, its title and accent colour.
 */
public abstract class DateTimePickerBase {

    public interface OnDateTimeSetListener {
        /**
         * @param month 0-based, as in Calendar
         */
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    protected final Activity activity;
    protected final OnDateTimeSetListener listener;
    protected final Calendar date = Calendar.getInstance();
    protected int dateTitleRes = 0;
    protected int accentColor = 0;

    protected DateTimePickerBase(Activity activity, OnDateTimeSetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows the date dialog at the current date; the choice goes to onDateSet.
     */
    protected void showDate() {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.set(year, month, day);
                DateTimePickerBase.this.onDateSet(year, month, day);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (dateTitleRes != 0)
            dialog.setTitle(dateTitleRes);
        show(dialog);
    }

    protected abstract void onDateSet(int year, int month, int day);

    /**
     * Shows the dialog with its buttons in the accent colour, when one is set.
     */
    protected void show(AlertDialog dialog) {
        dialog.show();
        if (accentColor != 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }
}
