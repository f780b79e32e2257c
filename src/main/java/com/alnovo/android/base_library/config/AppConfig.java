package com.alnovo.android.base_library.config;

import android.content.Context;

import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.StorageBackend;
import com.alnovo.android.base_library.utils.LogSink;

/**
 * Application-wide settings of the base library: the backend address and headers, storage,
 * logging, fonts and the way a lost session is restored. Built once by the application; the
 * last one built is the one getInstance returns.
 */
public class AppConfig {

    private static AppConfig instance;

    private final Context context;
    public final boolean debug;
    public final String packageName;
    public final String buildType;
    public final String environment;
    public final int versionCode;
    public final String versionName;

    public String baseUrl;
    public boolean logging;
    public String languageHeader;
    public String authHeader;
    public String osHeader;
    public String clientType;
    public String versionHeader;
    public String language;
    public String appName;
    /**
     * Asset paths of the fonts: medium, semi-bold, light and regular; null means the system font.
     */
    public String mediumFont, semiBoldFont, lightFont, regularFont;
    /**
     * Opened by UpdateActivity; the store page of this app until the version check names another.
     */
    public String updateUrl;
    private StorageBackend storageBackend;
    private LogSink logSink;
    private SessionProvider sessionProvider;

    public AppConfig(Context context, boolean debug, String packageName, String buildType,
                     String environment, int versionCode, String versionName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.debug = debug;
        this.packageName = packageName;
        this.buildType = buildType;
        this.environment = environment;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateUrl = "market://details?id=" + packageName;
        instance = this;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public AppConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public AppConfig setLogging(boolean logging) {
        this.logging = logging;
        return this;
    }

    public AppConfig setLanguageHeader(String languageHeader) {
        this.languageHeader = languageHeader;
        return this;
    }

    public AppConfig setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
        return this;
    }

    public AppConfig setOsHeader(String osHeader) {
        this.osHeader = osHeader;
        return this;
    }

    public AppConfig setClientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    public AppConfig setVersionHeader(String versionHeader) {
        this.versionHeader = versionHeader;
        return this;
    }

    public AppConfig setStorageBackend(StorageBackend storageBackend) {
        this.storageBackend = storageBackend;
        return this;
    }

    public AppConfig setLogger(LogSink logSink) {
        this.logSink = logSink;
        return this;
    }

    public AppConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public AppConfig setFonts(String mediumFont, String semiBoldFont, String lightFont, String regularFont) {
        this.mediumFont = mediumFont;
        this.semiBoldFont = semiBoldFont;
        this.lightFont = lightFont;
        this.regularFont = regularFont;
        return this;
    }

    public AppConfig setSessionProvider(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
        return this;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public StorageBackend getStorageBackend() {
        return storageBackend;
    }

    public LogSink getLogSink() {
        return logSink;
    }

    public SessionProvider getSessionProvider() {
        return sessionProvider;
    }

    /**
     * Folder under the public pictures directory where photos are kept.
     */
    public String getFolderName() {
        return appName;
    }

    /**
     * Logs in again when the backend rejects the session. Runs on a worker thread and returns the
     * login response whose result is the new session id, or null when it could not log in.
     */
    public interface SessionProvider {
        ApiResponse getSession();
    }
}
