package com.alnovo.go_beauty_client.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.android.base_library.utils.datetime.DateTimePicker;
import com.alnovo.android.base_library.utils.datetime.DateTimePickerBuilder;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.images.ImageLoadTarget;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.settings.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

// visits utility class
public class VisitUtils extends ImageVisitHelper {
    /**
     * Loads a user's avatar into an ImageView
     *
     * @param context the calling activity context
     * @param user     user, registered for the avatar
     * @param avatar   ImageView, where the avatar should be loaded
     */
    public static void loadAvatar(Context context, CardInfo user, ImageView avatar) {
        loadAvatar(context, user, avatar, null);
    }


    /**
     * Loads a user's avatar into an ImageView
     *
     * @param context the calling activity context
     * @param user      CardInfo instance, registered for the avatar
     * @param avatar    ImageView, where the photo should be loaded
     * @param callback  callback to notify about the load
     */
    public static void loadAvatar(Context context, CardInfo user, ImageView avatar, ImageLoadTarget callback) {
        // Does nothing when any argument is null or there is no profile picture id, so the view
        // keeps whatever it showed before.
        if (avatar != null && user != null && user.getProfilePictureId() != null && context != null) {
            loadImageFile(context, user.getProfilePictureId(), avatar, "avatar", R.drawable.ic_default_avatar, callback);
        }
    }

    public static SimpleDateFormat createDateFormat(){
        AppSettings.isBulgarian();
        // Only Bulgarian or English are chosen, and the month names in "MMM" follow this locale.
        Locale locale = AppSettings.isBulgarian() ? new Locale("bg") : Locale.ENGLISH;
        return new SimpleDateFormat("dd MMM yyyy / HH:mm", locale);
    }

    public static SimpleDateFormat createDateFormat(String pattern){
        Locale locale = AppSettings.isBulgarian() ? new Locale("bg") : Locale.ENGLISH;
        return new SimpleDateFormat(pattern, locale);
    }

    public static String getVisitDateText(Visit visit) {
        AppSettings.isBulgarian();
        // With no usable date, the appointment text is shown as it is, and an empty string when
        // that is also null.
        if (getVisitDate(visit) != null) {
            return createDateFormat("dd MMM yyyy / HH:mm").format(visit.getDate().getTime());
        } else {
            if (visit.getAppointment() != null) {
                return visit.getAppointment();
            }
        }
        return "";
    }

    /**
     * Returns the visit date
     *
     * @param visit Visit object to check
     * @return Date for the visit if successful or null if failed
     */
    public static Calendar getVisitDate(Visit visit) {
        // A date already set on the visit wins. Otherwise the visit is parsed with an ISO-style
        // pattern, where the 'Z' is a literal and not a zone offset, so the text is read in the
        // default time zone.
        return
                visit.getDate() != null ? visit.getDate() : getVisitDate(visit, createDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    /**
     * Checks if the given Visit is upcoming (takes place in the future)
     *
     * @param visit Visit object to check
     * @return true if the given visit takes place in the future
     */
    public static boolean isUpcoming(Visit visit){
        Calendar when = getVisitDate(visit);
        Calendar rightNow = new GregorianCalendar();
        // A visit whose date cannot be determined is never upcoming.
        return when != null && when.after(rightNow);
    }


    /**
     * Checks if the visit is more than given hours away
     * @param visit Visit db entry
     * @return true if more than the given hours away, else false
     */
    public static boolean isMoreThanHoursAway(Visit visit, int hours) {
        // True only when the visit is strictly later than now plus the given hours. With hours =
        // 24, a visit 23 hours away gives false, and so does an unknown date.
        Calendar when = getVisitDate(visit);
        Calendar nowPlusHours = new GregorianCalendar();
        nowPlusHours.add(Calendar.HOUR_OF_DAY, hours);
        return when != null && when.after(nowPlusHours);
    }

    public static boolean isCancellable(Visit visit){
         // The flag alone is not enough, because past visits are never cancellable.
         return visit != null && visit.isCancelable() && isUpcoming(visit);
    }


    /**
     * Implemented by clients using our date picker dialog
     */
    public interface DateSelectedListener {
        void onDateSelected(Calendar date);
    }

    /**
     * Shows a combined date/time picker dialog
     *
     * @param activity activity to use as context
     * @param listener listener to notify about the selected date&time
     */
    public static void showDateTimePicker(final FragmentActivity activity, final DateSelectedListener listener) {
        // Initial suggestion: tomorrow at 10:00. Seconds are left as they are and only hour and
        // minute are reset.
        GregorianCalendar initialDate = new GregorianCalendar();
        initialDate.setTimeInMillis(System.currentTimeMillis());

        // set time to the next day at 10am
        initialDate.add(Calendar.DATE, 1);
        initialDate.set(Calendar.HOUR_OF_DAY, 10);
        initialDate.set(Calendar.MINUTE, 0);

        new DateTimePickerBuilder(activity, new DateTimePicker.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                // The seconds are built as 0, so the time compared against now is the exact minute
                // picked.
                GregorianCalendar selected = new GregorianCalendar(year, month, day, hour, minute, 0);

                // A time not strictly in the future shows an error, and its OK button reopens the
                // picker, so the user loops until a future time is chosen.
                if (selected.getTimeInMillis() <= System.currentTimeMillis()) {
                    DialogHelper.showInfoDialog(activity, R.string.err_date_is_in_past, R.string.btn_ok, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTimePicker(activity, listener);
                        }
                    }, null, null);
                } else if (listener != null) {
                    listener.onDateSelected(selected);
                }
            }
        }).setDateTitle(R.string.date_picker_title) // dialog date title
                .setTimeTitle(R.string.time_picker_title) // dialog time title
                .setInitialDate(initialDate.getTimeInMillis()) // set selected/initial timestamp
                .setMinHour(10) // set min hour
                .setMinMinute(0) // set min minute
                .setMaxHour(19) // set max hour
                .setMaxMinute(0) // set max minute
                .set24HourMode(true) // set as 24 hour mode
                .setAccentColor(ContextCompat.getColor(activity, R.color.colorAccent)) // dialog color
                .show(); // show the picker
    }

    public static void showPrice(double price, TextView textViewPrice, TextView textViewCent) {
        if (textViewPrice != null && textViewCent != null) {
            // Whole units and cents go to separate views. For example, 3.5 shows "3" and "50", and
            // single-digit cents are padded, so 5 cents shows "05".
            if (price != 0) {
                textViewPrice.setText(textViewPrice.getContext().getString(R.string.service_price, (int) price));

                int cents = (int) Math.round(price * 100) % 100;
                textViewCent.setText((cents < 10 ? "0" + cents : cents + ""));

            } else {
                // A price of exactly zero shows "0" and "00".
                textViewCent.setText("00");
                textViewPrice.setText(textViewPrice.getContext().getString(R.string.service_price, 0));
            }
        }
    }

    /**
     * A null list counts 0. Finished visits, visits with no determinable date and visits at or
     * before the current moment are not counted.
     */
    public static int countUpcoming(ArrayList<Visit> visits) {
        long now = System.currentTimeMillis();
        int counter = 0;

        if (visits != null) {
            for (Visit visit : visits) {
                Calendar time = VisitUtils.getVisitDate(visit);
                if (!visit.isFinished() && time != null && now < time.getTimeInMillis()) {
                    counter++;
                }
            }
        }
        return counter;
    }
}
