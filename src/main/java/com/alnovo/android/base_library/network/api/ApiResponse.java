package com.alnovo.android.base_library.network.api;

import com.alnovo.android.base_library.core.ApiResult;

/**
 * Outcome of a backend call. The client fills code, body and (for a non-2xx answer) error; the
 * callbacks put what they parse into data or result.
 *
 * @param <T> parsed payload type
 */
public class ApiResponse<T> {

    /**
     * HTTP status.
     */
    public int code;
    /**
     * Raw response body.
     */
    public String body;
    public T data;
    public T result;
    /**
     * Extra value a callback carries from its background step to the main thread.
     */
    public Object extra;
    /**
     * Non-zero marks a response as failed even when the HTTP status was a success.
     */
    public int errorCode;
    /**
     * String resource of the message to show for this response; 0 for none.
     */
    public int errorStringRes;
    public String message;
    /**
     * The backend's error, parsed from the body of a non-2xx answer.
     */
    public ApiResult error;
    /**
     * Set by a callback that has dealt with the error itself, so none is shown.
     */
    public boolean handled;
    /**
     * Set by a callback that reports the failure in its own way, so none is shown.
     */
    public boolean failed;

    public ApiResponse(int errorStringRes) {
        this.errorStringRes = errorStringRes;
    }

    public ApiResponse(String body, int code) {
        this.body = body;
        this.code = code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
