package com.alnovo.go_beauty_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnovo.android.base_library.network.api.ApiClient;
import com.alnovo.android.base_library.storage.ProcessMemory;
import com.alnovo.android.base_library.utils.image.AppFileProvider;
import com.alnovo.go_beauty.R;
import com.alnovo.go_beauty.shared.preferences.AppPreferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.BackendServer;

/**
 * Plays the device and the network for the tests and the start: one replacement backend per
 * sandbox, the system properties that point the app at it, the manifest's providers, and the
 * main looper run until the app's background requests have settled.
 */
public final class AppTestSupport {

    public static BackendServer server;

    private AppTestSupport() {
    }

    /**
     * Call from @BeforeClass: the application reads the properties when Robolectric creates it. Each
     * sandbox (e.g. another graphics mode) has its own server, so the properties follow the class's one.
     */
    public static BackendServer startBackend() {
        if (server == null) {
            server = BackendServer.start();
        }
        System.setProperty("backend.url", server.url());
        System.setProperty("epay.url", server.epayUrl());
        return server;
    }

    /** Registers a user on the replacement backend, as an earlier install of the app would have. */
    public static void registerUser(String name, String email, String password) throws IOException {
        call("POST", "clients/v1.0/users", null, "{\"name\":\"" + name + "\",\"email\":\"" + email + "\",\"password\":\""
                + password + "\",\"phone\":\"0888123456\",\"gender\":\"FEMALE\",\"language\":\"en\"}");
    }

    /** A call to the replacement backend as the app makes it; its JSON answer (JsonNull when empty), or IOException unless 2xx. */
    public static JsonElement call(String method, String path, String session, String body) throws IOException {
        HttpURLConnection connection = open(method, path, session, body);
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The HTTP status that such a call gets. */
    public static int status(String method, String path, String session, String body) throws IOException {
        return open(method, path, session, body).getResponseCode();
    }

    private static HttpURLConnection open(String method, String path, String session, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept-Language", "en");
        if (session != null) {
            connection.setRequestProperty("x-auth-token", session);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Logs the user in on the backend as the app does; returns the session for x-auth-token. */
    public static String session(String email, String password) throws IOException {
        return call("POST", "clients/v1.0/sessions", null, "{\"username\":\"" + email + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject().get("sessionId").getAsString();
    }

    /** Registers the user and launches the app with the credentials a previous log in stored. */
    public static ActivityController<? extends Activity> launchLoggedIn(String email, String password) throws Exception {
        registerUser("Ana Petrova", email, password);
        AppPreferences.saveCredentials(email, password);
        return launch();
    }

    /** Does what the device does before the launcher starts: creates the manifest's providers. */
    public static void createProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alnovo.go_beauty.com.squareup.picasso");
        Robolectric.buildContentProvider(AppFileProvider.class).create();
    }

    /** Launches the manifest's launcher activity as the home screen does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Robolectric keeps static state from test to test while storage starts empty: start as a new process.
        ProcessMemory.restartApplication();
        requestExecutor();
        createProviders();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        settle();
        return controller;
    }

    /** Starts the activity that the given one asked for, as the device would; null when it asked for none. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Lets time pass (image loads are batched with a delay) until the condition holds or 10 s went by. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Runs the main looper until posted work and background requests have been quiet for a while. */
    public static void settle() {
        ThreadPoolExecutor requests = requestExecutor();
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 5; i++) {
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle() || requests.getActiveCount() > 0 || startingRequests.get() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            quiet = ran ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final AtomicInteger startingRequests = new AtomicInteger();

    private static ThreadPoolExecutor requestExecutor() {
        try {
            Field field = ApiClient.class.getDeclaredField("executor");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            if (executor.getKeepAliveTime(TimeUnit.NANOSECONDS) != 0) {
                // Each request then starts a new thread, counted until it holds its task: a request
                // whose thread has not yet begun is not missed between two of settle's looks.
                executor.setKeepAliveTime(0, TimeUnit.NANOSECONDS);
                ThreadFactory threads = executor.getThreadFactory();
                executor.setThreadFactory(worker -> {
                    startingRequests.incrementAndGet();
                    return threads.newThread(() -> {
                        startingRequests.decrementAndGet();
                        worker.run();
                    });
                });
            }
            return executor;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fragment that MainActivity shows in its main container. */
    public static Fragment shown(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /** Taps the view with this id, then lets the app settle. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Types the text into the field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the view with this id on the activity's screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The colour at the centre of the picture that the view shows; 0 while it shows no bitmap. */
    public static int centreColour(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The visible texts and the clickable views of a screen, one a line. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                id = "";
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean hasText = text != null && text.toString().trim().length() > 0;
        if (view.isClickable() || hasText) {
            out.append(view.isClickable() ? "[clickable] " : "")
                    .append(view.getClass().getSimpleName())
                    .append(id.isEmpty() ? "" : " #" + id)
                    .append(hasText ? " \"" + text.toString().trim().replace('\n', ' ') + "\"" : "")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
