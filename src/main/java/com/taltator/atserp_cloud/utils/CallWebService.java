/*
 * request() shows an optional dialog, runs send() on a new thread, and posts the result through a
 * main-looper Handler, where the dialog is closed before the callback runs. send() opens one
 * HttpURLConnection per call and sets JSON headers and Basic credentials from SharedPref. It
 * writes the params as the body when given and parses a 2xx body as a JSONObject; any other code
 * or exception becomes a failure() reply. The context must implement IJsonParserInterface, and
 * SharedPref must be constructed before any request.
 */
package com.taltator.atserp_cloud.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.taltator.atserp_cloud.interfaces.IJsonParserInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request to the ERP web service off the main thread and hands the JSON reply, or a failure
 * reply whose status is -1 and whose Message says why, to the context's parseJsonResult on the main
 * thread, together with the very URL string the caller passed. Every request carries the user's
 * credentials that Login saved (HTTP Basic).
 */
public class CallWebService {

    /**
     * In milliseconds: 30 s for the connect and 30 s for each read.
     */
    private static final int TIMEOUT = 30000;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public CallWebService(Context context) {
        this.context = context;
    }

    public void makeJsonObjectRequestPost(String url, JSONObject params, boolean showProgress) {
        request("POST", url, params, showProgress);
    }

    public void makeJsonObjectRequestGet(String url, JSONObject params, boolean showProgress) {
        request("GET", url, null, showProgress);
    }

    private void request(final String method, final String url, final JSONObject params, boolean showProgress) {
        // The dialog needs an Activity window, so for any other context no dialog is shown even
        // when showProgress is true.
        final ProgressDialog progress = showProgress && context instanceof Activity ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject reply = send(method, url, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing can throw once the activity's window is gone, so it is
                        // wrapped and the callback still runs.
                        if (progress != null && progress.isShowing()) {
                            try {
                                progress.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        ((IJsonParserInterface) context).parseJsonResult(reply, url);
                    }
                });
            }
        }).start();
    }

    private JSONObject send(String method, String url, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            // Read on every request, so new credentials saved after a login apply from the next
            // call.
            String credentials = SharedPref.readString("USERNAME") + ":" + SharedPref.readString("PASSWORD");
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            // Only the POST path passes params, so only POST writes a body and a Content-Type.
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // For example, a 401 comes back as status -1 with Message "Server error 401"; the
            // error body is not read.
            if (code < 200 || code >= 300) {
                return failure("Server error " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends at -1, the end of stream. read() returns 0 only for an empty buffer,
            // which this 4096-byte one is not.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A 2xx body that isn't a JSON object, such as an empty body or a JSON array, throws
            // here and becomes a failure reply.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so Message is
            // always set.
            return failure(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-2xx status.
                connection.disconnect();
            }
        }
    }

    /* Entity screens read response.status without a check, so a failure carries that shape too. */
    private JSONObject failure(String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", -1);
            reply.put("Message", message);
            // The nested response repeats the status and message and adds an empty data array, so
            // a screen that walks data finds no rows.
            reply.put("response", new JSONObject().put("status", -1).put("data", new JSONArray())
                    .put("error", new JSONObject().put("message", message)));
        } catch (Exception e) {
        }
        return reply;
    }
}
