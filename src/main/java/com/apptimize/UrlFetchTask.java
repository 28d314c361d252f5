/*
 * Fetches the owner's URL through the API client reached via the owner's parent, with a callback
 * built on this task.
 */
package com.apptimize;

class UrlFetchTask extends BaseTask {
    @Override
    public void run() {
        owner.parent.outer.apiClient.fetch(owner.url, "", new UrlFetchCallback(this));
    }

    UrlFetchTask(FetchOwner owner) {
        this.owner = owner;
    }

    final FetchOwner owner;
}
