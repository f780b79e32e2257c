package com.alnovo.go_beauty_client;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (the normal test run leaves it out): starts the replacement backend, lets
 * Robolectric create the application from the manifest and launch its launcher activity as the
 * device does, then prints the screen it shows. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend: " + AppTestSupport.server.url());
        Activity activity = AppTestSupport.launch().get();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        System.out.print(AppTestSupport.describe(activity.getWindow().getDecorView()));
    }
}
