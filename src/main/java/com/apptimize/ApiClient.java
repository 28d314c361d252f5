/*
 * Builds one HttpURLConnection per request on Schedulers.backgroundExecutor and reports the result
 * to a Callback. I/O or runtime errors and any status of 400 or above go to onFailure; everything
 * else goes to onResponse. A 304 reaches onResponse with a null body, so callers must treat null
 * as "unchanged". Requests with a body are sent as UTF-8 JSON.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Talks to the SDK's servers over HttpURLConnection; paths are taken relative to the base URL
// (ApptimizeOptions.getServerUrl()). Each call runs on a background thread and answers its callback.
class ApiClient {
    static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Used for both the connect timeout and the read timeout, so each of them may wait up to 15 s.
     */
    static final int TIMEOUT_MS = 15000;

    interface Callback {
        void onResponse(String url, HttpURLConnection connection, String body);

        void onFailure(String url, Exception e);
    }

    private final String baseUrl;

    ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String resolve(String url) {
        // Absolute http(s) URLs pass through unchanged, and so does every URL when there is no
        // base URL.
        if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null) {
            return url;
        }
        return baseUrl.replaceAll("/+$", "") + (url.startsWith("/") ? url : "/" + url);
    }

    // GET of a document; etag (may be empty) asks the server to answer 304 if it did not change.
    void fetch(String url, String etag, Callback callback) {
        request(url, "GET", etag, null, callback);
    }

    // Registers this device's GUID for the app with the servers.
    void registerGuid(String appKey, String guid, Callback callback) {
        // The GUID string is sent verbatim as the JSON body, and appKey is appended to the path
        // without encoding.
        request("/guid/" + appKey, "POST", null, guid, callback);
    }

    private void request(final String url, final String method, final String etag, final String body, final Callback callback) {
        Schedulers.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String target = resolve(url);
                HttpURLConnection connection;
                String response;
                try {
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(method);
                    if (etag != null && !etag.isEmpty()) {
                        connection.setRequestProperty("If-None-Match", etag);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = connection.getResponseCode();
                    if (code >= 400) {
                        throw new IOException("HTTP " + code + " from " + target);
                    }
                    // A 304 skips reading the body and yields null.
                    response = code == HttpURLConnection.HTTP_NOT_MODIFIED ? null : read(connection.getInputStream());
                } catch (IOException | RuntimeException e) {
                    Logger.warn(TAG, "Request failed: " + target, e);
                    callback.onFailure(target, e);
                    return;
                }
                // Called outside the try, so an exception thrown by onResponse is not turned into
                // onFailure.
                callback.onResponse(target, connection, response);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read blocks until at least one byte arrives or returns -1 at end of stream, so the >
            // 0 test stops only at the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
