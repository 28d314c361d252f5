package com.apptimize;

/**
 * Runs when a store's version was still behind the service's one two seconds after a version message:
 * asks the service for a sync, whose version replies check the store again.
 */
class DelayedRefreshTask extends BaseTask {
    final ServiceClient client;
    final String key;
    final long version;
    final long currentVersion;

    DelayedRefreshTask(ServiceClient client, String key, long version, long currentVersion) {
        this.client = client;
        this.key = key;
        this.version = version;
        this.currentVersion = currentVersion;
    }

    @Override
    public void run() {
        Logger.debug(ServiceClient.TAG, key + ' ' + currentVersion + ' ' + version);
        client.requestSync();
    }
}
