package com.apptimize;

/** A cache that follows the app's state (ImageCache): it may trim itself when paused or destroyed. */
interface CacheLifecycle {
    void onPause();

    void onResume();

    void onDestroy();

    long getCacheSize();
}
