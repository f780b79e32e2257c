/*
 * Runs the launcher's version check against two version values set on the replacement server and
 * checks which path the app takes from build 17. A first value above 17 hands over to
 * UpdateActivity, only a second value above 17 shows an optional dialog, and values at 17 or an
 * unreachable server go straight on to the language screen. Each test launches the app as a new
 * process, and tearDown restores the server's values to 15 and 17 and drops the cache.
 */
package com.alnovo.android.base_library.utils.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.alnovo.android.base_library.R;
import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.android.base_library.ui.versions.UpdateActivity;
import com.alnovo.go_beauty_client.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

/** The version check the launcher runs (this build is version code 17) against the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class VersionsUtilTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    public void freshInstall() {
        ProcessMemory.forget();
    }

    @After
    public void tearDown() {
        // Puts back 15 and 17, which with build 17 give the up-to-date path that the other tests
        // expect.
        AppTestSupport.server.setVersions(15, 17);
        ProcessMemory.forget();
    }

    /**
     * The language screen counts as shown only when its English option exists and isShown, which
     * also needs every parent to be visible.
     */
    private static boolean languageScreenShown(Activity activity) {
        View english = activity.findViewById(com.alnovo.go_beauty.R.id.tvEnglish);
        return english != null && english.isShown();
    }

    @Test
    public void forcedUpdateHandsOverToUpdateActivityWhichOpensTheStorePage() throws Exception {
        // 18 as the first value is above this build's 17, so the update is forced.
        AppTestSupport.server.setVersions(18, 19);
        Activity login = AppTestSupport.launch().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // Both flags must be set, so the update screen replaces the whole task instead of stacking
        // on the login screen.
        int clearing = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(clearing, next.getFlags() & clearing);
        assertFalse(languageScreenShown(login));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String storePage = "market://details?id=com.alnovo.go_beauty";
        // Registers a store app for the market link, so the VIEW intent that the update button
        // sends resolves in the sandbox.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), store);
        Activity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        update.findViewById(R.id.btnUpdate).performClick();
        Intent opened = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(storePage, opened.getDataString());
    }

    @Test
    public void optionalUpdateAsksAndLaterGoesOnToTheLanguageScreen() throws Exception {
        // Only the second value, 18, is above 17: the update is offered with Update and Later, no
        // activity is started and the language screen waits.
        AppTestSupport.server.setVersions(15, 18);
        Activity login = AppTestSupport.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(languageScreenShown(login));

        // Later closes the dialog, and once the looper settles the launcher goes on to the
        // language screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle();
        assertTrue(languageScreenShown(login));
    }

    @Test
    public void upToDateOrUncheckableVersionGoesStraightOn() throws Exception {
        // Both values equal the build's 17, so no dialog and no next activity.
        AppTestSupport.server.setVersions(17, 17);
        Activity login = AppTestSupport.launch().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(languageScreenShown(login));

        // the versions address cannot be reached: the check fails quietly and the app goes on
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // backend.url is read when the application is created, so setting it before launch makes
        // the restarted app check against the closed port; finally restores it for later tests.
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            login = AppTestSupport.launch().get();
        } finally {
            System.setProperty("backend.url", backend);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(languageScreenShown(login));
    }
}
