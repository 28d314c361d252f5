/*
 * Handles the result of a metadata fetch. A body is parsed as JSON and applied at once through
 * HttpResponseTask with the owner's processor and URL hash. A null body, text that is not JSON, or
 * a runtime error while applying each ends in applyResults(false). A transport failure instead
 * schedules a new fetch of the same URL after ten seconds.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// Answer to a FetchUrlsTask metadata fetch: JSON goes on to HttpResponseTask; a failed fetch is retried later.
class ResponseCallback implements ApiClient.Callback {
    static final long RETRY_DELAY_MS = 10000L;

    final FetchUrlsTask outer;

    ResponseCallback(FetchUrlsTask outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(String url, HttpURLConnection connection, String body) {
        if (body == null) {
            Logger.debug(ResponseProcessor.TAG, "Metadata unchanged: " + url);
            ResponseProcessor.applyResults(false);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.error(ResponseProcessor.TAG, "Metadata is not JSON: " + url, e);
            ResponseProcessor.applyResults(false);
            return;
        }
        try {
            new HttpResponseTask(outer.processor, json, connection, outer.urlsHash).run();
        } catch (RuntimeException e) {
            Logger.error(ResponseProcessor.TAG, "Metadata not applied: " + url, e);
            ResponseProcessor.applyResults(false);
        }
    }

    @Override
    public void onFailure(String url, Exception e) {
        Schedulers.scheduler.schedule(new UrlFetchTask(new FetchOwner(this, url)), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
