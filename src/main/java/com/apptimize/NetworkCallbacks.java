package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Results of ImageCache's NetworkLoader: the decoded image, or the failure (the URI is then no longer waited for). */
class NetworkCallbacks {
    final ImageCache cache;

    NetworkCallbacks(ImageCache cache, AccessTag tag) {
        this.cache = cache;
    }

    void onLoaded(URI uri, Bitmap bitmap, int generation) {
        cache.deliverBitmap(uri, bitmap, generation);
    }

    void onFailed(URI uri, int generation, Exception e) {
        Logger.warn(ImageCache.TAG, uri + " " + e);
        synchronized (cache) {
            cache.pendingUris.remove(uri);
            cache.notifyIfIdle(generation);
        }
    }
}
