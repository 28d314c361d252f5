package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The URIs that ImageCache's handlers collect while it resolves one set of identities. */
class Batch {
    private final Set<URI> uris = new LinkedHashSet<URI>();

    Batch(ImageCache cache, AccessTag tag) {
    }

    void start() {
        uris.clear();
    }

    void add(URI uri) {
        uris.add(uri);
    }

    List<URI> collectUris() {
        return new ArrayList<URI>(uris);
    }
}
