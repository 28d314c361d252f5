/*
 * Looks up the cache's two maps while holding the cache object's monitor; URI.create throws
 * IllegalArgumentException for a malformed uri string.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import java.net.URI;

class FetcherImpl implements Fetcher {
    final ImageCache cache;

    FetcherImpl(ImageCache cache, AccessTag tag) {
        this.cache = cache;
    }

    @Override
    public Drawable fetch(String uri) {
        synchronized (cache) {
            return cache.drawableCache.get(URI.create(uri));
        }
    }

    @Override
    public String uriOf(Drawable drawable) {
        synchronized (cache) {
            // A drawable that the cache doesn't know gives null rather than a string.
            URI uri = cache.uriByDrawable.get(drawable);
            return uri == null ? null : uri.toString();
        }
    }
}
