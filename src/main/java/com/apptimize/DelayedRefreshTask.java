package com.apptimize;

/** A store's version still behind the service's two seconds after a version message: asks for a sync. */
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
