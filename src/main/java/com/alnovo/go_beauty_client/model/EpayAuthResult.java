package com.alnovo.go_beauty_client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The payment gateway's answer to the authorisation-code request: {"status", "code"}. The code is
 * exchanged for a token next.
 */
public class EpayAuthResult {

    @Expose
    @SerializedName(value = "status")
    private String status;

    @Expose
    @SerializedName(value = "code")
    private String code;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
