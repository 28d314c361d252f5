package com.apptimize;

// Answer to the second try of a metadata fetch: like the first, but a failure ends the tries.
class UrlFetchCallback extends ResponseCallback {
    UrlFetchCallback(UrlFetchTask task) {
        super(task.owner.parent.outer);
    }

    @Override
    public void onFailure(String url, Exception e) {
        Logger.warn(ResponseProcessor.TAG, "Metadata not fetched: " + url, e);
        ResponseProcessor.applyResults(false);
    }
}
