/*
 * Sends one backend request on the calling thread and wraps the HTTP status and body in an
 * ApiResponse. execute is the entry point: it calls send, and on a 401 for a request that carries
 * the session it asks AppConfig's SessionProvider to log in, stores the returned id through
 * PreferenceStore, then calls send once more. send resolves the URL, builds a multipart or JSON
 * body and adds the configured headers. For a non-2xx JSON answer it also parses the error. All
 * calls share one OkHttp client and a per-thread flag that guards against nested relogins.
 */
package com.alnovo.android.base_library.data.network;

import com.alnovo.android.base_library.config.AppConfig;
import com.alnovo.android.base_library.network.api.ApiRequest;
import com.alnovo.android.base_library.network.api.ApiResponse;
import com.alnovo.android.base_library.storage.JsonUtils;
import com.alnovo.android.base_library.storage.PreferenceStore;
import com.alnovo.android.base_library.utils.AppLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request and reads the answer into an ApiResponse, on the calling thread.
 */
public class ResponseParser {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so its connection pool is shared across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Set while the session provider logs in again, so a 401 during that login does not recurse.
     */
    private static final ThreadLocal<Boolean> relogging = new ThreadLocal<>();

    /**
     * A 401 on a session call logs in again through AppConfig's SessionProvider, keeps the new
     * session id and sends the request once more.
     *
     * @throws IOException when the backend cannot be reached
     */
    public static ApiResponse execute(ApiRequest request, String tag) throws IOException {
        ApiResponse response = send(request, tag);
        AppConfig.SessionProvider provider = AppConfig.getInstance().getSessionProvider();
        // A retry needs all four conditions: a 401, a request that sends the session, a configured
        // provider, and no relogin already running on this thread. If the provider's login calls
        // execute on this same thread and gets a 401, that 401 is returned as is rather than
        // starting another login.
        if (response.code == 401 && request.useSession && provider != null && relogging.get() == null) {
            relogging.set(true);
            try {
                ApiResponse loginResponse = provider.getSession();
                // Only a String result counts as a session id; a null login response or any other
                // result type leaves the original 401 response in place.
                if (loginResponse != null && loginResponse.result instanceof String) {
                    PreferenceStore.setSessionId((String) loginResponse.result);
                    response = send(request, tag);
                }
            } finally {
                // The flag is removed, not set to false, because the guard tests for null; a
                // leftover false would block every later retry on this pooled worker thread.
                relogging.remove();
            }
        }
        return response;
    }

    private static ApiResponse send(ApiRequest request, String tag) throws IOException {
        AppConfig config = AppConfig.getInstance();
        // The relative case is plain string concatenation, so a base ending in "/api" and a path
        // "/users" give ".../api/users". A malformed result throws MalformedURLException, an
        // IOException, which ApiCallback reports as no network.
        boolean absolute = request.absoluteUrl || request.path.startsWith("http://") || request.path.startsWith("https://");
        HttpUrl.Builder url = HttpUrl.get(new URL(absolute ? request.path : config.baseUrl + request.path)).newBuilder();
        if (request.queryParams != null) {
            for (Map.Entry<String, String> param : request.queryParams.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        RequestBody body = null;
        if (request.files != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // files and fieldNames are paired by index, so fieldNames needs at least as many
            // entries as files. Each part's content type is guessed from the file name, falling
            // back to application/octet-stream.
            for (int i = 0; i < request.files.size(); i++) {
                File file = request.files.get(i);
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(request.fieldNames.get(i), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            body = multipart.build();
        } else if (request.body != null || request.method == ApiRequest.POST || request.method == ApiRequest.PUT) {
            body = RequestBody.create(JSON, request.body != null ? request.body : "");
        }

        String method = request.method == ApiRequest.PUT ? "PUT" : request.method == ApiRequest.POST ? "POST"
                : request.method == ApiRequest.DELETE ? "DELETE" : "GET";
        // OkHttp rejects a body on GET, so any body built above is dropped for GET.
        Request.Builder builder = new Request.Builder().url(url.build())
                .method(method, method.equals("GET") ? null : body);
        // Each header is added only when both its configured name and its value are non-null.
        if (config.languageHeader != null && config.language != null)
            builder.header(config.languageHeader, config.language);
        // The session id is read on every send, so the retry after a relogin sends the id just
        // stored.
        String session = PreferenceStore.getSessionId();
        if (request.useSession && config.authHeader != null && session != null)
            builder.header(config.authHeader, session);
        if (config.osHeader != null && config.clientType != null)
            builder.header(config.osHeader, config.clientType);
        if (config.versionHeader != null && config.versionName != null)
            builder.header(config.versionHeader, config.versionName);
        if (!request.cached)
            builder.header("Cache-Control", "no-cache");

        Request httpRequest = builder.build();
        // The log shows logBody, never body.
        if (config.logging)
            AppLog.logTagged(tag, method + " " + httpRequest.url() + (request.logBody != null ? " " + request.logBody : ""));

        // This blocks until the answer arrives; an IOException propagates to the caller.
        Response httpResponse = client.newCall(httpRequest).execute();
        try {
            // The whole body is read into a string before close. The finally releases the
            // connection even if reading or error parsing throws.
            ApiResponse response = new ApiResponse(httpResponse.body() != null ? httpResponse.body().string() : null, httpResponse.code());
            // Error bodies are JSON objects; anything else (an HTML error page) leaves error null.
            if (!response.isSuccessful() && response.body != null && response.body.trim().startsWith("{"))
                response.error = JsonUtils.parseError(response.body);
            if (config.logging)
                AppLog.logTagged(tag, response.code + " " + httpRequest.url());
            return response;
        } finally {
            httpResponse.close();
        }
    }
}
