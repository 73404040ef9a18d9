/*
 * Runs one form-encoded HTTP request on a background thread and reports the outcome. The
 * constructor stores the parameters and, when asked, builds a loader dialog. onPreExecute shows
 * the loader on the main thread. doInBackground encodes params, sends them to the URL passed to
 * execute and reads the reply as UTF-8. onPostExecute hides the loader and passes the status code,
 * URL, body and apiName to the callback. apiName comes back unchanged, so one callback can tell
 * several requests apart.
 */
package com.rallalio.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.rallalio.callbacks.OnTaskComplete;
import com.rallalio.custom.CustomProgressDialog;

import okio.BufferedSource;
import okio.Okio;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends params form-encoded to the URL the task is executed with, and hands the reply to
 * onTaskComplete on the main thread. A failed request hands on a null body.
 */
public class ApiRequestAsyncTask extends AsyncTask<String, Void, String> {

    private OnTaskComplete onTaskComplete;
    private String apiName, method, url;
    private HashMap<String, Object> params;
    private CustomProgressDialog mDialog;
    /**
     * Stays -1 when the request fails before a status line arrives.
     */
    private int responseCode = -1;

    public ApiRequestAsyncTask(Context context, OnTaskComplete onTaskComplete, String apiName, HashMap<String, Object> params, String method, boolean showLoader) {
        this.onTaskComplete = onTaskComplete;
        this.apiName = apiName;
        this.params = params;
        this.method = method;
        if (showLoader) {
            mDialog = new CustomProgressDialog(context);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL given to execute is used, and it is kept for the callback.
        url = urls[0];
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Null values are left out entirely, and all other values are sent through
                // toString. The field order follows the HashMap's iteration order, which is
                // unspecified.
                if (param.getValue() != null) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // setDoOutput lets the connection send a body, and the form must be fully written
            // before the reply is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getResponseCode completes the request and waits for the status, so an error status
            // is still recorded here.
            responseCode = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and above, so such a reply reaches the
            // callback with its code set and a null body.
            try (BufferedSource in = Okio.buffer(Okio.source(connection.getInputStream()))) {
                return in.readUtf8();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The loader exists only when showLoader was true, and isShowing avoids dismissing one
        // that is already gone.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        onTaskComplete.onTaskComplete(responseCode, url, result, apiName);
    }
}
