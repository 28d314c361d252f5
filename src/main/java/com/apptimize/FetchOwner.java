package com.apptimize;

// A failed metadata fetch to try again: its URL and the callback of the first try.
class FetchOwner {
    final ResponseCallback parent;
    final String url;

    FetchOwner(ResponseCallback parent, String url) {
        this.parent = parent;
        this.url = url;
    }
}
