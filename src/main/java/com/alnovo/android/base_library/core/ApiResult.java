package com.alnovo.android.base_library.core;

import java.util.ArrayList;

/**
 * Error reported by the backend: its code, type and arguments, and the raw body when it could not
 * be read.
 */
public class ApiResult {

    private String code;
    private String type;
    private ArrayList<String> arguments;
    private String rawBody;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setArguments(ArrayList<String> arguments) {
        this.arguments = arguments;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }
}
