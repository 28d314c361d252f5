/*
 * Turns an HTTP response into a metadata document and reports the outcome through
 * ResponseProcessor.applyResults. An interceptor, if present, can take over the response first.
 * Otherwise the JSON is parsed with the processor's settings and the ETag header is read. The
 * result is handed to the data store along with the URL hash, and success is reported only when
 * the store runs the callback.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class HttpResponseTask extends BaseTask {
    /**
     * Holds three constants: index 0 names the header read for the ETag, index 1 is logged on
     * ApiException and index 2 on JSONException.
     */
    final private static String[] responseStrings;
    static {
        String k[] = new String[3];
        String l = "";
        int m = -1;
        int q = 0;
        // Runs exactly three times, walking m from -1 to 0 to 1 so the entries fill index 0, then
        // 1, then 2 before the labelled break.
        decode:
        while (true) {
            char n[] = l.toCharArray();
            for (int o = 0, p = n.length; o < p; o++) {
                n[o] = (char)(n[o] ^ "\134\057\153\006\125".charAt(o % 5));
            }
            l = new String(n).intern();
            switch (m) {
                case 0:
                {
                    k[q] = l;
                    l = "";
                    m = 1;
                    q = 2;
                    break;
                }
                case 1:
                {
                    k[q] = l;
                    break decode;
                }
                default:
                {
                    k[q] = l;
                    l = "";
                    m = 0;
                    q = 1;
                }
            }
        }
        responseStrings = k;
    }


    final HttpURLConnection httpURLConnection;

    final ResponseProcessor processor;

    final JSONObject response;

    final String urlsHash;

    HttpResponseTask(final ResponseProcessor processor, final JSONObject response,
     final HttpURLConnection httpURLConnection, final String urlsHash) {
        this.processor = processor;
        this.response = response;
        this.httpURLConnection = httpURLConnection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if (processor.interceptor != null) {
                processor.interceptor.accept(response);
                // A handled response is reported as false and never reaches parsing or tracking.
                if (processor.interceptor.isHandled()) {
                    ResponseProcessor.applyResults(false);
                    return;
                }
            }

            MetadataDocument metaData =
                    MetadataDocument.fromJson(response, processor.settings);
            String etag =
                    httpURLConnection.getHeaderField(responseStrings[0]);

            // applyResults(true) is not called here directly; it runs only when
            // trackEventWithCallback runs the anonymous task.
            processor.manager.trackEventWithCallback(metaData, urlsHash,
                    etag, new BaseTask() {
                        @Override
                        public void run() {
                            ResponseProcessor.applyResults(true);
                        }
                    });
        } catch (JSONException e) {
            Logger.error(ResponseProcessor.TAG, responseStrings[2], e);
            ResponseProcessor.applyResults(false);
        } catch (ApiException e) {
            Logger.error(ResponseProcessor.TAG, responseStrings[1], e);
            ResponseProcessor.applyResults(false);
        }
    }
}
