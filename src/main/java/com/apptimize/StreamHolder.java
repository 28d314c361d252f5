package com.apptimize;

import java.io.Closeable;

/** An open stream and the listener told when StreamCloseTask fails to close it. */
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
}
