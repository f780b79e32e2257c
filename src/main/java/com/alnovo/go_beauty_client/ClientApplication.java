/*
 * Sets up the app process when it is created: it registers the API service, builds the shared
 * AppConfig (backend URL, header names, storage, logger, fonts) and applies the saved language to
 * both the config and the locale. It also prepares image URLs and analytics. The AppConfig gets a
 * session provider that calls restoreSession, which reads the stored credentials back through
 * ServiceLocator and opens a new server session with them. The static instance is only set in
 * onCreate, so getInstance returns null before that.
 */
package com.alnovo.go_beauty_client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.data.ServiceLocator;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.data.network.ResponseParser;
import com.alnovo.android.base_library.data.storage.StorageCodec;
import com.alnovo.android.base_library.storage.StorageManager;
import com.alnovo.go_beauty.shared.images.CrashlyticsLogger;
import com.alnovo.go_beauty.shared.images.ImageVisitHelper;
import com.alnovo.go_beauty_client.analytics.Analytics;
import com.alnovo.go_beauty_client.settings.AppSettings;
import com.alnovo.go_beauty_client.api.ApiService;
import com.alnovo.go_beauty_client.api.ApiServiceImpl;
import com.alnovo.go_beauty_client.utils.LocaleHelper;
import com.alnovo.go_beauty_client.model.LoginResponse;
import com.alnovo.go_beauty_client.network.ApiJsonMapper;
import com.alnovo.go_beauty_client.network.ApiRequests;

import java.io.IOException;
import java.util.Locale;

public class ClientApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static ClientApplication instance;
    public Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // This must come before anything calls restoreSession, because that method reads this
        // provider back through ServiceLocator.get().getProvider() and casts it to ApiService.
        ServiceLocator.register(new ApiServiceImpl(), null);
        AppConfig config = new AppConfig(
                this, false, "com.alnovo.go_beauty", "release",
                "production", 17, "3.0"
        )
                .setBaseUrl(System.getProperty("backend.url", "https://backend.example/"))
                .setLogging(true)
                .setLanguageHeader("Accept-Language")
                .setAuthHeader("x-auth-token")
                .setOsHeader("x-os")
                .setClientType("ANDROID_CLIENT")
                .setVersionHeader("x-version")
                .setStorageBackend(new StorageCodec())
                .setLogger(new CrashlyticsLogger())
                .setAppName("GoBeauty")
                .setFonts("fonts/Montserrat-Medium.ttf",
                        "fonts/Montserrat-SemiBold.ttf",
                        null,
                        "fonts/Montserrat-Regular.ttf")
                .setSessionProvider(new AppConfig.SessionProvider() {
                    @Override
                    public ApiResponse getSession() {
                        return restoreSession();
                    }
                });

        // getSelectedLanguage only ever yields "bg" or "en", so the config and the locale always get
        // one of these two.
        String lang = AppSettings.getSelectedLanguage();
        config.setLanguage(lang);
        LocaleHelper.setLocale(new Locale(lang));
        // This applies the chosen locale to the current configuration at startup;
        // onConfigurationChanged applies it again later.
        LocaleHelper.applyLocaleLegacy(this, getBaseContext().getResources().getConfiguration());
        AppSettings.initDeviceId(this);

        ImageVisitHelper.urlPrefix = System.getProperty("backend.url", "https://backend.example/") + "v1.0/resources/";
        Analytics.initialize(this);

    }

    public static ClientApplication getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the locale chosen at startup to each new configuration.
        LocaleHelper.applyLocaleLegacy(this, newConfig);
    }

    /**
     * Runs the create-session request synchronously through ResponseParser.execute. If the parse
     * succeeds, it stores the new session id and puts that id into response.result. If the parse
     * returns no session, the response is returned with its result unchanged. An IOException
     * yields null.
     */
    @Nullable
    public ApiResponse restoreSession() {
        ApiService api = (ApiService) ServiceLocator.get().getProvider();
        String[] credentials = api.getCredentials();
        // Only the first credential is checked. If it is missing, no request is made, and the
        // second credential is passed on as it is.
        if (credentials[0] == null) {
            return null;
        }

        try {
            ApiResponse response = ResponseParser.execute(ApiRequests.createSession(credentials[0], credentials[1]), null);
            if (response != null) {
                LoginResponse session = ApiJsonMapper.parseSession(response);
                if (session != null) {
                    StorageManager.setSessionId(session.getSessionId());
                    // The caller of getSession receives the session id string in result, not the
                    // parsed LoginResponse.
                    response.result = session.getSessionId();
                }
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
