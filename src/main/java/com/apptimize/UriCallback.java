package com.apptimize;

/** End of a load that another process asked for (ImageCache.requestUri): the image is now in this cache. */
class UriCallback extends BaseTask {
    final ImageCache cache;

    UriCallback(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        synchronized (cache) {
            Logger.debug(ImageCache.TAG, String.valueOf(cache.drawableCache.size()));
        }
    }
}
