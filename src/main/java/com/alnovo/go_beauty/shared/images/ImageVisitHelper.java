/*
 * Loads images into views from a copy saved under the app's files directory when one exists, and
 * from the network otherwise. It also converts a visit's appointment between its ISO text form and
 * a Calendar. Both the disk and network paths go through Picasso; network URLs get the shared
 * urlPrefix prepended, while disk lookups use the bare imageUrl as a relative path. The date
 * helpers write results back into the Visit, so its cached Calendar and its appointment string
 * stay in step. getStatusStyle maps a visit's status to text and color resources, which
 * applyStatus puts on a TextView.
 */
package com.alnovo.go_beauty.shared.images;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.android.base_library.utils.FontUtils;
import com.alnovo.go_beauty.shared.R;
import com.alnovo.go_beauty.shared.model.StatusStyle;
import com.alnovo.go_beauty.shared.model.unguarded.Visit;
import com.alnovo.go_beauty.shared.views.TargetImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ImageVisitHelper {
    /**
     * Shared by every network load and prepended as is, so it must be set before the first load;
     * it has no effect on the on-disk lookup path.
     */
    public static String urlPrefix = "";

    /**
     * Shortcut that looks in the app_images directory and lets loadImageFile create its own
     * download target; it does nothing when the view or the URL is null.
     */
    public static void loadImage(String imageUrl, ImageView imageView, int placeholder) {
        if (imageView != null && imageUrl != null) {
            loadImageFile(imageView.getContext(), imageUrl, imageView, "app_images", placeholder, null);
        }
    }

    /**
     * The context argument is not used here; the request goes through Picasso's global instance.
     */
    private static void loadFromUrl(Context context, String imageUrl, Target target) {
        Picasso.get().load(urlPrefix + imageUrl).into(target);
    }

    // Uses the copy stored in the files directory when present, otherwise downloads it.
    protected static void loadImageFile(Context context, final String imageUrl, ImageView imageView,
                                        String dirOfFile, int placeholder, final ImageLoadTarget target) {
        // imageUrl is also used as a relative file name under filesDir/dirOfFile, so it
        // must be a path that is valid on disk. The directory comes from the AppConfig context,
        // not from the context argument.
        if (imageView != null && imageUrl != null) {
            File file = new File(new File(AppConfig.getInstance().getContext().getFilesDir(), dirOfFile), imageUrl);
            if (file.exists()) {
                RequestCreator creator = Picasso.get().load(file);
                // Resizes only once the view has been laid out: before layout the height is 0, so
                // the image loads at its natural size and is not cropped.
                if (imageView.getHeight() > 0) {
                    creator.resize(imageView.getWidth(), imageView.getHeight()).centerCrop();
                }
                // A placeholder of 0 means no placeholder is shown.
                if (placeholder != 0) {
                    creator.placeholder(placeholder);
                }
                creator.into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        AppLog.log("on file loaded");
                        // The disk path bypasses the target's own bitmap handling, so its callback
                        // is told of success with a null bitmap; callbacks must accept null here.
                        if (target != null && target.getCallback() != null) {
                            target.getCallback().onBitmapLoaded(null);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLog.log("on file not loaded");
                    }
                });
            } else if (target == null) {
                AppLog.log("getting image with new target");
                // A new target gets the placeholder for both of its drawable arguments, plus the
                // directory and file name. Setting it as the view's tag keeps a strong reference
                // to it, because Picasso holds Targets only weakly and could otherwise drop it
                // before the download finishes.
                ImageLoadTarget picassoTarget = new ImageLoadTarget(imageView, placeholder, placeholder, dirOfFile, imageUrl);
                imageView.setTag(picassoTarget);
                loadFromUrl(context, imageUrl, picassoTarget);
            } else {
                AppLog.log("getting image with my target");
                // A target passed in by the caller is used as is; no resize or placeholder is
                // applied on this path.
                loadFromUrl(context, imageUrl, target);
            }
        }
    }

    /**
     * Makes the same disk-or-network choice for a TargetImageView, which is passed to Picasso as
     * its own Target; only the disk path resizes and sets the placeholder.
     */
    public static void loadImageIntoTarget(Context context, String imageUrl, TargetImageView target, String dirOfFile, int placeholder) {
        if (target != null && imageUrl != null) {
            File file = new File(new File(AppConfig.getInstance().getContext().getFilesDir(), dirOfFile), imageUrl);
            if (file.exists()) {
                RequestCreator creator = Picasso.get().load(file);
                if (target.getHeight() > 0) {
                    creator.resize(target.getWidth(), target.getHeight()).centerCrop();
                }
                if (placeholder != 0) {
                    creator.placeholder(placeholder);
                }
                creator.into((Target) target);
            } else {
                AppLog.log("getting image with TargetImageView");
                loadFromUrl(context, imageUrl, target);
            }
        }
    }

    /**
     * Returns the visit's cached Calendar, or else parses the appointment text with the given
     * format and caches the result on the visit. A failed parse stores null, so the next call
     * parses again; a visit with neither field gives null.
     */
    public static Calendar getVisitDate(Visit visit, SimpleDateFormat format) {
        if (visit.getDate() != null) {
            return visit.getDate();
        } else if (visit.getAppointment() != null) {
            Calendar calendar = parseDate(visit.getAppointment(), format);
            visit.setDate(calendar);
            if (calendar != null) {
                return calendar;
            }
        }
        return null;
    }

    @Nullable
    public static Calendar parseDate(String dateText, SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(dateText);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.setTimeZone(TimeZone.getDefault());
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When a Calendar is cached, the appointment text is rebuilt from it in UTC and stored back,
     * so later reads of the appointment match the date. Otherwise the stored text is returned
     * unchanged, which may be null.
     */
    public static String getAppointmentString(Visit visit) {
        String appointmentDate = visit.getAppointment();
        if (visit.getDate() != null) {
            appointmentDate = formatDate(visit.getDate());
            visit.setAppointment(appointmentDate);
        }
        return appointmentDate;
    }

    public static String formatDate(Calendar calendar) {
        if (calendar != null) {
            // Z is a quoted literal, so the output is correct only because the next line sets the
            // formatter's zone to UTC.
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            spf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return spf.format(calendar.getTime());
        }
        return null;
    }

    /**
     * Does nothing when getStatusStyle returns null (null visit or null status) or when the view
     * is null.
     */
    public static void applyStatus(Visit visit, TextView statusTv) {
        StatusStyle statusStyle = getStatusStyle(visit);
        if (statusStyle != null && statusTv != null) {
            statusTv.setText(statusStyle.textRes);
            statusTv.setTextColor(ContextCompat.getColor(statusTv.getContext(), statusStyle.colorRes));
            FontUtils.applyFont(statusTv);
        }
    }

    /**
     * Returns null for a null visit or status. Every switch branch sets both fields, so the
     * constructor's starting values are always replaced; any unlisted status string, including
     * lower-case variants, is shown as canceled.
     */
    public static StatusStyle getStatusStyle(Visit visit) {
        StatusStyle statusStyle = null;
        if (visit != null && visit.getStatus() != null) {
            statusStyle = new StatusStyle(R.color.colorCanceled, R.string.status_fake);
            switch (visit.getStatus()) {
                case "PENDING":
                    statusStyle.textRes = R.string.status_pending;
                    statusStyle.colorRes = R.color.colorPending;
                    break;
                case "ACCEPTED":
                    statusStyle.textRes = R.string.status_accepted;
                    statusStyle.colorRes = R.color.colorAccepted;
                    break;
                case "COMPLETED":
                    statusStyle.textRes = R.string.status_completed;
                    statusStyle.colorRes = R.color.colorCompleted;
                    break;
                case "EXPIRED":
                    statusStyle.textRes = R.string.status_expired;
                    statusStyle.colorRes = R.color.colorCanceled;
                    break;
                case "DECLINED":
                    statusStyle.textRes = R.string.status_declined;
                    statusStyle.colorRes = R.color.colorCanceled;
                    break;
                default:
                    statusStyle.textRes = R.string.status_canceled;
                    statusStyle.colorRes = R.color.colorCanceled;
                    break;
            }
        }
        return statusStyle;
    }
}
