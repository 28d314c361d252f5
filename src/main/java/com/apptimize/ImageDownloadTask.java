/*
 * Runnable that hands one image URI and the load generation it belongs to over to the network
 * loader's download.
 */
package com.apptimize;

import java.net.URI;

class ImageDownloadTask implements Runnable {
    final NetworkLoader loader;
    final URI uri;
    final int generation;

    ImageDownloadTask(NetworkLoader loader, URI uri, int generation) {
        this.loader = loader;
        this.uri = uri;
        this.generation = generation;
    }

    @Override
    public void run() {
        loader.download(uri, generation);
    }
}
