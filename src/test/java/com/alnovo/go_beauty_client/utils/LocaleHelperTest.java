/*
 * Checks that changeLocale restarts the given activity with the named boolean extra set to true,
 * finishes it and makes the new language the default Locale. A plain Application is configured, so
 * the test runs without the app's own application class.
 */
package com.alnovo.go_beauty_client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {

    @After
    public void tearDown() {
        // The default Locale is shared by every test in the JVM, so both it and LocaleHelper are
        // reset after each test.
        LocaleHelper.setLocale(null);
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void changeLocaleRestartsTheActivityWithTheExtraAndTheNewDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The third argument names the extra that the restart intent must carry as true.
        LocaleHelper.changeLocale(activity, new Locale("bg"), "LOGOUT");

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("LOGOUT", false));
        assertTrue(activity.isFinishing());
        assertEquals("bg", Locale.getDefault().getLanguage());
    }
}
