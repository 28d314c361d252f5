/*
 * Starts an API fetch for each URL in a list, logging each one first. Every fetch gets its own
 * ResponseCallback, built around this task.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

final class FetchUrlsTask extends BaseTask {
    final private static String logPrefix;
    static {
        char k[] = "".toCharArray();
        for (int t = 0, y = k.length; t < y; t++) {
            k[t] = (char)(k[t] ^ "\031\013\072\034\176".charAt(t % 5));
        }
        logPrefix = new String(k).intern();
    }


    /**
     * Kept on the task so code holding the task, such as the callback, can reach it alongside the
     * processor.
     */
    final String urlsHash;

    final ApiClient apiClient;

    final List urls;

    final ResponseProcessor processor;

    FetchUrlsTask(final List urls, final ApiClient apiClient,
     final String urlsHash, final ResponseProcessor processor) {
        this.processor = processor;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        // Read once before the loop, so a change during the loop has no effect on this run.
        boolean enabled = TargetedValue.enabled;
        for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
            String url = (String) iterator.next();
            Logger.info(ResponseProcessor.TAG, (new StringBuilder()).append(logPrefix).append(url)
                    .toString());
            // The second argument is always an empty string, and a new callback is created for
            // each URL.
            apiClient.fetch(url, "", new ResponseCallback(this));
            // When enabled, only the first URL is fetched.
            if (enabled) {
                break;
            }
        }
    }
}
