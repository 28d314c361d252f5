/*
 * Downloads images over HTTP on a thread pool. load queues an ImageDownloadTask, and download
 * reads the whole response into memory, stores the bytes in the memory cache, then decodes them
 * through getBitmap. Either the bitmap or the IOException is wrapped in an ImageResultTask with
 * the NetworkCallbacks and the caller's generation, and that task is passed to the executor
 * holder.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/** Downloads ImageCache's web images on the pool, keeps their bytes in the memory cache and decodes them. */
class NetworkLoader {
    /**
     * Used for both the connect timeout and the read timeout, so each phase can wait up to 15
     * seconds.
     */
    static final int TIMEOUT_MS = 15000;
    private final NetworkCallbacks callbacks;
    private final ExecutorService pool;
    private final ExecutorHolder executor;
    private final MemoryCache memoryCache;

    NetworkLoader(NetworkCallbacks callbacks, Context context, ExecutorService pool, ExecutorHolder executor, MemoryCache memoryCache) {
        this.callbacks = callbacks;
        this.pool = pool;
        this.executor = executor;
        this.memoryCache = memoryCache;
    }

    void load(URI uri, int generation) {
        pool.execute(new ImageDownloadTask(this, uri, generation));
    }

    /** Downloads (on the pool) and hands the result on through the executor. */
    void download(URI uri, int generation) {
        try {
            HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Runs in finally so the stream and connection are released even when a read
                // throws.
                in.close();
                connection.disconnect();
            }
            // The bytes are cached before decoding, so getBitmap serves as the decoder here as
            // well as for later lookups.
            memoryCache.put(uri, out.toByteArray());
            Bitmap bitmap = getBitmap(uri);
            if (bitmap == null) {
                // A failed decode becomes an IOException so it takes the same failure path as a
                // network error.
                throw new IOException(uri.toString());
            }
            executor.execute(new ImageResultTask(callbacks, uri, bitmap, generation, null));
        } catch (IOException e) {
            executor.execute(new ImageResultTask(callbacks, uri, null, generation, e));
        }
    }

    /** The image fetched before, from the memory cache; null if it is not there. */
    Bitmap getBitmap(URI uri) {
        byte[] data = memoryCache.get(uri);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
