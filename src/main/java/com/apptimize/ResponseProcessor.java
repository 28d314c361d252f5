package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// Fetches the app's metadata from the servers (FetchUrlsTask → ApiClient → ResponseCallback →
// HttpResponseTask) and hands each document to the DataStore to be applied.
class ResponseProcessor {
    static final String TAG = ResponseProcessor.class.getSimpleName();

    // Sees each document first; a document it has handled is not applied (e.g. a dashboard preview).
    interface Interceptor {
        void accept(JSONObject response);

        boolean isHandled();
    }

    final ApiClient apiClient;
    final DataStore manager;
    final AppAgent settings;
    final List<String> urls;
    volatile Interceptor interceptor;

    ResponseProcessor(ApiClient apiClient, DataStore manager, AppAgent settings, String appKey) {
        this.apiClient = apiClient;
        this.manager = manager;
        this.settings = settings;
        this.urls = Collections.singletonList("/metadata/" + appKey);
    }

    // Fetches the metadata now, in the background.
    void refresh() {
        Schedulers.backgroundExecutor.submit(new FetchUrlsTask(urls, apiClient, String.valueOf(urls.hashCode()), this));
    }

    // A fetch is over (applied or not): setup stops waiting for metadata.
    static void applyResults(boolean applied) {
        Logger.debug(TAG, applied ? "Metadata applied" : "No new metadata applied");
        Apptimize.metadataLatch.countDown();
    }
}
