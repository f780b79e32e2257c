package com.alnovo.android.base_library.network.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * One backend call. Method codes: 1 PUT, 2 GET, 3 POST, 4 DELETE; any other code is sent as a GET.
 * The path is relative to AppConfig's base URL unless it is marked absolute or starts with a
 * scheme.
 */
public class ApiRequest {

    public static final int PUT = 1;
    public static final int GET = 2;
    public static final int POST = 3;
    public static final int DELETE = 4;

    public final int method;
    public final String path;
    /**
     * JSON sent as the request body.
     */
    public final String body;
    /**
     * What the log shows instead of the body, so secrets in the body stay out of the log.
     */
    public String logBody;
    public Map<String, String> queryParams;
    public ArrayList<File> files;
    /**
     * Multipart field name of each file, at the same index.
     */
    public ArrayList<String> fieldNames;
    public boolean absoluteUrl = false;
    public boolean useSession = true;
    public boolean cached = true;
    /**
     * A silent request shows neither progress nor errors.
     */
    public boolean silent = false;

    public ApiRequest(int method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.logBody = body;
    }

    public ApiRequest(int method, String path, String body, String logBody) {
        this(method, path, body);
        this.logBody = logBody;
    }

    public ApiRequest(int method, String path, String body, Map<String, String> queryParams) {
        this(method, path, body);
        this.queryParams = queryParams;
    }

    /**
     * A multipart POST of the files.
     */
    public ApiRequest(String path, String body, ArrayList<File> files, ArrayList<String> fieldNames) {
        this(POST, path, body);
        this.files = files;
        this.fieldNames = fieldNames;
    }

    public ApiRequest setAbsoluteUrl(boolean absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
        return this;
    }

    public ApiRequest setUseSession(boolean useSession) {
        this.useSession = useSession;
        return this;
    }

    public ApiRequest setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public ApiRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }
}
