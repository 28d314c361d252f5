package com.apptimize;

import java.util.HashSet;

/** The keys of the image properties (their override values are image URIs that ImageCache loads). */
class HandlerSet extends HashSet<String> {
    HandlerSet() {
        add(ContentBinder.IMAGE);
        add(SdkConstants.BACKGROUND);
    }
}
