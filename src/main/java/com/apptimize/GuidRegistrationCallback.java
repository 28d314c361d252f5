/*
 * Handles the outcome of a GUID registration request by logging alone: a debug line on a response,
 * a warning with the exception on failure.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/** The servers' answer to a GUID registration. */
final class GuidRegistrationCallback implements ApiClient.Callback {
    final GuidRegistrationTask task;

    GuidRegistrationCallback(GuidRegistrationTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(String url, HttpURLConnection connection, String body) {
        // The line joins the request URL and the GUID, read through the task's holder.
        Logger.debug(GuidService.TAG, url + ' ' + task.parent.guid);
    }

    @Override
    public void onFailure(String url, Exception e) {
        Logger.warn(GuidService.TAG, url, e);
    }
}
