/*
 * Checks that the application class starts from the manifest, points its config at the test
 * backend and registers ApiService, then plays restarts with ProcessMemory to see the language and
 * device id survive. The backend starts once for the class. Each test saves the default Locale and
 * restores it afterwards, and forgets process memory. referenceData returns the raw body of a real
 * reference-data call, so the test can tell from the language names which language the request
 * asked for.
 */
package com.alnovo.go_beauty_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.data.ServiceLocator;
import com.alnovo.android.base_library.network.api.Recorder;
import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ClientApplicationTest {

    private Locale locale;

    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    public void keepLocale() {
        // Saved because choosing Bulgarian changes the JVM-wide default Locale, as the test
        // asserts, and that would leak into later tests.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        ProcessMemory.forget();
        Locale.setDefault(locale);
    }

    /** The languages of the reference data, as the registered service fetches them. */
    private static String referenceData() {
        Recorder call = new Recorder();
        ((ApiService) ServiceLocator.get().getProvider()).fetchCategoriesAndLanguages(call);
        // The fetch answers asynchronously into the recorder, so the looper must settle before the
        // outcome is read.
        AppTestSupport.settle();
        // Stops the test before the body is read if the call did not end with status 200.
        assertEquals("ok 200", call.outcome());
        return call.response.body;
    }

    @Test
    public void startsFromTheManifestWithConfigServiceDeviceIdAndTheStoredLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ClientApplication);
        assertSame(app, ClientApplication.getInstance());
        // The configured base URL must equal the backend.url system property, so every request in
        // the test reaches the test backend.
        assertEquals(System.getProperty("backend.url"), AppConfig.getInstance().baseUrl);
        assertTrue(ServiceLocator.get().getProvider() instanceof ApiService);

        // the first start of a fresh install: English, and a device id is made and stored
        ProcessMemory.restartApplication();
        assertEquals("en", AppConfig.getInstance().language);
        String deviceId = AppSettings.getDeviceId();
        // UUID.fromString throws on anything that is not a UUID, so this fails unless the stored
        // id is one.
        assertNotNull(UUID.fromString(deviceId));
        // The reference data names English as "English" in English and "Английски" in Bulgarian,
        // so the body shows which language the request carried.
        assertTrue(referenceData().contains("\"English\""));

        // Bulgarian chosen, then the app starts again: the header follows, the device id stays
        AppSettings.setLanguage("bg");
        ProcessMemory.restartApplication();
        assertEquals("bg", AppConfig.getInstance().language);
        assertEquals("bg", Locale.getDefault().getLanguage());
        // The id made on the first start must be read back unchanged rather than generated again.
        assertEquals(deviceId, AppSettings.getDeviceId());
        assertTrue(referenceData().contains("\"Английски\""));
    }
}
