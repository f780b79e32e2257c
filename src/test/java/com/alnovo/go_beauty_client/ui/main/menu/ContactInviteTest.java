/*
 * Robolectric tests of the contact and invite screens' buttons. install registers fake apps with
 * Robolectric's package manager so the buttons' implicit intents have somewhere to go. tap clicks
 * a button and returns the started intent, taking the inner intent out when the app wrapped it in
 * a chooser. The second test installs nothing: there the email and message buttons start nothing
 * and show an error dialog instead.
 */
package com.alnovo.go_beauty_client.ui.main.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ContactInviteTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /** Installs an app whose activity takes intents of this action, scheme or type. */
    private static void install(String pkg, String action, String scheme, String type) throws Exception {
        // The activity name is the package plus ".Main"; only the filter matters for matching.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter must declare it
        // to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme or type is left out; a filter without either matches only intents that
        // carry no data.
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is added before its filter, since the filter attaches to an existing
        // activity.
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    private static Activity openFromMenu(String email, int menuItem) throws Exception {
        Activity main = AppTestSupport.startNext(AppTestSupport.launchLoggedIn(email, "secret1").get());
        main.findViewById(menuItem).performClick();
        AppTestSupport.settle();
        return main;
    }

    /** Taps the button and returns the intent it started (the one inside a chooser). */
    private static Intent tap(Activity main, int button) {
        main.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns; null means nothing was started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        // A chooser carries the real intent in EXTRA_INTENT, so that one is returned for the data
        // and package checks.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void contactAndInviteButtonsStartTheirIntents() throws Exception {
        // Installs apps for mail, SMS, web links and two apps that share plain text.
        install("org.example.mail", Intent.ACTION_SENDTO, "mailto", null);
        install("org.example.sms", Intent.ACTION_SENDTO, "smsto", null);
        install("org.example.browser", Intent.ACTION_VIEW, "https", null);
        install("com.facebook.katana", Intent.ACTION_SEND, null, "text/plain");
        install("com.twitter.android", Intent.ACTION_SEND, null, "text/plain");
        Activity main = openFromMenu("contact1@example.com", R.id.menuContact);

        // Contact buttons carry fixed addresses: a mail address, the app's contact number and two
        // web pages.
        assertEquals("mailto:info@examplesalon.example", tap(main, R.id.btnEmail).getDataString());
        assertEquals("smsto:" + main.getString(R.string.contact_number), tap(main, R.id.btnMsg).getDataString());
        assertEquals("https://fb.me/examplesalon", tap(main, R.id.btnFB).getDataString());
        assertEquals("https://twitter.com/examplesalon", tap(main, R.id.btnTW).getDataString());

        main.findViewById(R.id.menuInvite).performClick();
        AppTestSupport.settle();
        // Invite buttons leave the recipient empty, so only the scheme is left, and the share
        // buttons name their target package.
        assertEquals("mailto:", tap(main, R.id.btnEmail).getDataString());
        assertEquals("smsto:", tap(main, R.id.btnMsg).getDataString());
        assertEquals("com.facebook.katana", tap(main, R.id.btnFB).getPackage());
        assertEquals("com.twitter.android", tap(main, R.id.btnTW).getPackage());
    }

    @Test
    public void contactWithNoAppToTakeTheMessageSaysSo() throws Exception {
        // No apps are installed in this test, so the email and message intents find no activity.
        Activity main = openFromMenu("contact2@example.com", R.id.menuContact);

        for (int button : new int[]{R.id.btnEmail, R.id.btnMsg}) {
            main.findViewById(button).performClick();
            // Nothing is started; an error dialog is shown instead.
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.err_no_such_application),
                    ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());
            // Yes dismisses the dialog before the next button is tried.
            dialog.findViewById(R.id.btnYes).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
