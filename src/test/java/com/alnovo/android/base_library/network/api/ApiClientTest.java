/*
 * Drives the app's backend calls through ApiService, AppNetworkManager and ApiClient against the
 * replacement server that AppTestSupport starts, and checks both what the callbacks hear and what
 * the server stored or returned. Each test builds a Recorder, starts a call, then runs
 * AppTestSupport.settle so the worker request and the main-thread callbacks have finished before
 * anything is asserted. ProcessMemory.forget runs before and after each test, so StorageManager's
 * cache cannot carry a session from one test into the next. The tests cover registration, paged
 * and upload calls, logging in again after an expired session, error bodies and an unreachable
 * server.
 */
package com.alnovo.android.base_library.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.data.ServiceLocator;
import com.alnovo.android.base_library.storage.PreferenceStore;
import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.go_beauty_client.AppTestSupport;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.model.CardInfo;
import com.alnovo.go_beauty_client.network.ApiRequests;
import com.alnovo.go_beauty_client.network.AppNetworkManager;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Backend calls as the app's ApiService makes them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Fetched again from ServiceLocator in setUp, after the cache is dropped, so each test uses
     * the provider returned at that point.
     */
    private ApiService api;

    @BeforeClass
    public static void backend() {
        // Points backend.url at the shared server before Robolectric creates the application,
        // which reads that property at creation.
        AppTestSupport.startBackend();
    }

    @Before
    public void setUp() {
        ProcessMemory.forget();
        api = (ApiService) ServiceLocator.get().getProvider();
    }

    @After
    public void tearDown() {
        ProcessMemory.forget();
    }

    /**
     * Parses the raw body as a JSON object; a body that is not an object makes getAsJsonObject
     * throw, so use it only on success answers.
     */
    private static JsonObject json(ApiResponse<?> response) {
        return JsonParser.parseString(response.body).getAsJsonObject();
    }

    @Test
    public void jsonPostQueryGetAndMultipartUploadReachTheServer() throws Exception {
        CardInfo user = new CardInfo();
        user.setName("Vera Koleva");
        user.setEmail("vera.calls@example.com");
        user.setPassword("secret1");
        user.setPhone("0888000111");
        user.setGender("FEMALE");
        Recorder register = new Recorder();
        // settle is needed because the request runs on a worker thread and the callbacks are
        // posted back, so the Recorder's steps are complete only after the looper has been run.
        api.registerCustomer(register, user);
        AppTestSupport.settle();

        // the request runs on a worker, the callbacks around it on the main thread
        assertEquals(Arrays.asList("pre@main", "bg 200@worker", "ok 200@main"), register.steps);
        // Checks the server side: the fields the CardInfo carried arrived as sent, the password
        // included.
        JsonObject stored = AppTestSupport.server.user("vera.calls@example.com");
        assertEquals("Vera Koleva", stored.get("name").getAsString());
        assertEquals("0888000111", stored.get("phone").getAsString());
        assertEquals("secret1", stored.get("password").getAsString());

        // the visits list as the main screen asks for it, under the session of the registration
        AppSettings.saveSession(register.response);
        Recorder visits = new Recorder();
        // Asks for page 2 of the FUTURE visits; the paging fields in the answer show page 2, a
        // page size of 1000 and ascending order, which the test does not pass itself.
        AppNetworkManager.getVisitations(visits, 2, "FUTURE");
        AppTestSupport.settle();
        assertEquals("ok 200", visits.outcome());
        JsonObject page = json(visits.response);
        assertEquals(2, page.get("pageNumber").getAsInt());
        assertEquals(1000, page.get("pageSize").getAsInt());
        assertEquals("ASC", page.get("sortOrder").getAsString());

        // A temp file with known text is uploaded, so the download below can be compared against
        // that exact text.
        File photo = File.createTempFile("avatar", ".png");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("pixels of the avatar".getBytes(StandardCharsets.UTF_8));
        }
        Recorder upload = new Recorder();
        api.uploadPhoto(upload, photo, null);
        AppTestSupport.settle();
        assertEquals("ok 200", upload.outcome());
        // The upload's answer names the stored resource; it is then fetched with
        // ApiClient.execute, which returns the response directly instead of through a callback.
        String resourceId = json(upload.response).get("resourceId").getAsString();
        ApiResponse back = ApiClient.execute(new ApiRequest(ApiRequest.GET, "v1.0/resources/" + resourceId, null), "download");
        assertEquals("pixels of the avatar", back.body);
    }

    @Test
    public void expiredSessionLogsInAgainOnceAndKeepsTheNewSession() throws Exception {
        String email = "nina.relogin@example.com";
        AppTestSupport.registerUser("Nina Relogin", email, "secret2");
        // Stores the credentials that the client can log in with again when the server rejects the
        // session.
        api.saveCredentials(email, "secret2");
        // A first session is created and stored directly, so its id is known before any automatic
        // log-in happens.
        AppSettings.saveSession(ApiClient.execute(ApiRequests.createSession(email, "secret2"), "login"));
        String firstSession = PreferenceStore.getSessionId();
        assertNotNull(firstSession);

        Recorder favourites = new Recorder();
        api.fetchFavorites(favourites);
        AppTestSupport.settle();
        assertEquals("ok 200", favourites.outcome());

        // After the server expires the session, fetchFavorites still ends in ok 200, which needs a
        // log-in with the saved credentials; the stored session id must then differ from the first
        // one.
        AppTestSupport.server.expireSessions(email);
        favourites = new Recorder();
        api.fetchFavorites(favourites);
        AppTestSupport.settle();
        assertEquals("ok 200", favourites.outcome());
        String secondSession = PreferenceStore.getSessionId();
        assertNotNull(secondSession);
        assertNotEquals(firstSession, secondSession);

        // stored credentials the server no longer takes: one attempt, then the 401 reaches onError
        AppTestSupport.server.expireSessions(email);
        // With credentials the server now refuses, the single new log-in fails, and the original
        // INVALID_SESSION 401 goes to onError instead of the call repeating.
        api.saveCredentials(email, "changed-elsewhere");
        favourites = new Recorder();
        api.fetchFavorites(favourites);
        AppTestSupport.settle();
        assertEquals("error INVALID_SESSION 401", favourites.outcome());

        // nothing stored to log in with
        AppSettings.clearSession();
        // Same outcome as the case above: the 401 reaches onError with no retry that could
        // succeed.
        favourites = new Recorder();
        api.fetchFavorites(favourites);
        AppTestSupport.settle();
        assertEquals("error INVALID_SESSION 401", favourites.outcome());
    }

    @Test
    public void errorBodyGoesToOnErrorAndNoConnectionToOnNoNetwork() throws Exception {
        String email = "ivo.errors@example.com";
        AppTestSupport.registerUser("Ivo Errors", email, "secret3");
        Recorder login = new Recorder();
        // A wrong password gets an error body whose code, INVALID_CREDENTIALS, becomes onError's
        // message with status 400; no bg step is noted on this path.
        api.login(login, email, "wrong");
        AppTestSupport.settle();
        assertEquals(Arrays.asList("pre@main", "error INVALID_CREDENTIALS 400@main"), login.steps);
        assertEquals("INVALID_CREDENTIALS", login.response.error.getCode());

        int closedPort;
        // Port 0 asks the system for a free port; closing the socket leaves it with no listener,
        // so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // With the base URL on the closed port, login cannot connect and ends in onNoNetwork
        // rather than onError.
        AppConfig.getInstance().setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        login = new Recorder();
        api.login(login, email, "secret3");
        AppTestSupport.settle();
        assertEquals(Arrays.asList("pre@main", "nonet@main"), login.steps);
        // The synchronous path reports the same failure as code 0 in the returned response.
        assertEquals(0, ApiClient.execute(ApiRequests.getReferenceData(), "offline").code);
    }
}
