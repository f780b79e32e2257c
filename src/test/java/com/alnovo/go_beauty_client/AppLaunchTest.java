/*
 * Launches the manifest's launcher activity on a fresh install, with the replacement backend
 * running, and checks that the login screen opens on its language choice.
 */
package com.alnovo.go_beauty_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty_client.ui.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void launcherShowsTheLanguageScreenOnAFreshInstall() throws Exception {
        // launch restarts the application and settles the looper, so the screen is complete when
        // checked.
        Activity activity = AppTestSupport.launch().get();

        assertEquals(LoginActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.tvEnglish));
        assertTrue(activity.findViewById(R.id.tvBulgarian).isShown());
    }
}
