/*
 * Receives a reply, message and status; the argument's static type picks the overload.
 */
package com.rallalio.callbacks;

public interface ReqRespCallBack {
    public void onResponse(Object response, String message, String status);

    public void onResponse(String response, String message, String status);
}
