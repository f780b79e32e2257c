/*
 * Builds intents for viewing links, writing e-mails and SMS, and sharing text, and sends all of
 * them through start. That method checks that some app can take the intent before launching it,
 * optionally behind a chooser. Each public method returns true only when an activity was started.
 */
package com.alnovo.android.base_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands links, e-mails, SMS and shares to other apps. Each returns false when no app takes the
 * intent.
 */
public class UrlOpener {

    private static boolean start(Context context, Intent intent, String chooserTitle) {
        // Checking resolution first keeps startActivity from failing when no app handles the
        // intent; the caller gets false instead.
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        Intent launch = chooserTitle != null ? Intent.createChooser(intent, chooserTitle) : intent;
        // A context that is not an Activity has no task to start into, so the launch needs the
        // new-task flag.
        if (!(context instanceof Activity))
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        return true;
    }

    public static boolean openUrl(Context context, String url) {
        // A null URL returns false without building an intent.
        return url != null && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
    }

    public static boolean sendEmail(Activity activity, String to, String body, String subject, String chooserTitle) {
        // A null recipient gives a bare mailto: address, which leaves the recipient for the user
        // to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return start(activity, intent, chooserTitle);
    }

    /**
     * An e-mail without a recipient, for the user to address.
     */
    public static boolean composeEmail(Activity activity, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return start(activity, intent, chooserTitle);
    }

    /**
     * A null number lets the user pick the recipient.
     */
    public static boolean sendSms(Activity activity, String number, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number != null ? number : "")));
        intent.putExtra("sms_body", body);
        return start(activity, intent, chooserTitle);
    }

    public static boolean openFacebookPage(Activity activity, String pageUrl) {
        return openUrl(activity, pageUrl);
    }

    public static boolean openTwitterProfile(Activity activity, String handle) {
        return openUrl(activity, "https://twitter.com/" + handle);
    }

    public static boolean shareOnFacebook(Activity activity, String text, int chooserTitleRes) {
        return share(activity, "com.facebook.katana", text, chooserTitleRes);
    }

    public static boolean shareOnTwitter(Activity activity, String text, int chooserTitleRes) {
        return share(activity, "com.twitter.android", text, chooserTitleRes);
    }

    private static boolean share(Activity activity, String appPackage, String text, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Restricting the intent to one package means that, when that app is not installed,
        // resolution fails and false is returned rather than other apps being offered.
        intent.setPackage(appPackage);
        intent.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");
        return start(activity, intent, activity.getString(chooserTitleRes));
    }
}
