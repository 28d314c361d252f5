package com.apptimize;

import java.util.Date;

/** A config file's content as read from the app's files, with the time it was written. */
final class Store {
    private final Date timestamp;
    private final String content;

    Store(Date timestamp, String content, String origin) {
        this.timestamp = timestamp;
        this.content = content;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getContent() {
        return content;
    }
}
