/*
 * Carries the outcome of one image download to the network callbacks, tagged with the load
 * generation that asked for it.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class ImageResultTask implements Runnable {
    final NetworkCallbacks callbacks;
    final URI uri;
    final Bitmap bitmap;
    final int generation;
    final Exception failure;

    ImageResultTask(NetworkCallbacks callbacks, URI uri, Bitmap bitmap, int generation, Exception failure) {
        this.callbacks = callbacks;
        this.uri = uri;
        this.bitmap = bitmap;
        this.generation = generation;
        this.failure = failure;
    }

    @Override
    public void run() {
        // The bitmap alone picks the branch: a non-null bitmap is a load, and the failure field is
        // read only when the bitmap is null.
        if (bitmap != null) {
            callbacks.onLoaded(uri, bitmap, generation);
        } else {
            callbacks.onFailed(uri, generation, failure);
        }
    }
}
