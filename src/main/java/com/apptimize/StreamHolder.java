package com.apptimize;

import java.io.Closeable;

/** An open stream and the listener told when closing it fails; close() runs StreamCloseTask on an executor. */
class StreamHolder {
    interface ErrorListener {
        void onError(Exception e);
    }

    static final String TAG = StreamHolder.class.getSimpleName();
    Closeable stream;
    final ErrorListener errorListener;

    StreamHolder(Closeable stream, ErrorListener errorListener) {
        this.stream = stream;
        this.errorListener = errorListener;
    }

    void close(java.util.concurrent.Executor executor) {
        executor.execute(new StreamCloseTask(this));
    }
}
