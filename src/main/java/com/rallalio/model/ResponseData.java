/*
 * Gson fills status and msg from the backend's plain reply, and a missing key leaves its field
 * null.
 */
package com.rallalio.model;

import com.google.gson.annotations.SerializedName;

public class ResponseData {

    @SerializedName("status")
    private String status;
    @SerializedName("msg")
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
