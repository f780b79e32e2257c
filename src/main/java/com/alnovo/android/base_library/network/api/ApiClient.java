package com.alnovo.android.base_library.network.api;

import com.alnovo.android.base_library.data.network.ResponseParser;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Entry points for backend calls. The asynchronous ones report through the callback, which may be
 * null when nobody waits for the answer; the tag names the call in the log.
 */
public class ApiClient {

    static final Executor executor = Executors.newCachedThreadPool();

    public static void enqueue(ApiCallback callback, ApiRequest request, String tag) {
        (callback != null ? callback : new ApiCallback(null, ApiCallback.NO_PROGRESS)).execute(request, tag);
    }

    public static void submit(ApiCallback callback, ApiRequest request, String tag) {
        enqueue(callback, request, tag);
    }

    public static void executeRequest(ApiCallback callback, ApiRequest request, String tag) {
        enqueue(callback, request, tag);
    }

    /**
     * Synchronous; for worker threads. When the backend cannot be reached the response has code 0.
     */
    public static ApiResponse execute(ApiRequest request, String tag) {
        try {
            return ResponseParser.execute(request, tag);
        } catch (IOException e) {
            return new ApiResponse(null, 0);
        }
    }
}
