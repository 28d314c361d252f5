/*
 * Forwards a metadata document, its URL hash, its ETag and the force flag unchanged to the data
 * store's trackEvent when run.
 */
package com.apptimize;

class ApplyMetaDataTask extends BaseTask {
    final DataStore manager;

    final MetadataDocument metaData;

    final String urlHash;

    final String etag;

    final boolean force;

    ApplyMetaDataTask(final DataStore m, final MetadataDocument metaData, String urlHash, String etag, final boolean force) {
        this.manager = m;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        manager.trackEvent(metaData, urlHash, etag, force);
    }
}
