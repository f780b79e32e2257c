/*
 * Keeps one app-wide locale in a static field and applies it to resources: setLocale stores it and
 * makes it the JVM default, applyLocale overrides a ContextThemeWrapper's configuration on API 17
 * and up, and applyLocaleLegacy updates the application's resources below API 17, so on a given
 * device only one of the two acts.
 */
package com.alnovo.go_beauty_client.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleHelper {
    private static Locale currentLocale = null;

    public static void changeLocale(Activity activity, Locale locale, String extraTag) {
        setLocale(locale);
        // trigger a restart to remap resources
        Intent intent = new Intent(activity, activity.getClass());
        // The restarted activity receives true under the caller's extraTag key.
        intent.putExtra(extraTag, true);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setLocale(Locale locale) {
        currentLocale = locale;
        // A null locale is still stored, which turns both apply methods into no-ops, but the
        // previous JVM default stays in place.
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }

    public static void applyLocale(ContextThemeWrapper themeWrapper) {
        if (currentLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration();
            configuration.setLocale(currentLocale);
            themeWrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static void applyLocaleLegacy(Application application, Configuration config) {
        if (currentLocale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration(config);
            configuration.locale = currentLocale;
            Resources resources = application.getBaseContext().getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
