package com.apptimize;

/** Marker type of the package-private constructors that outer classes call (always passed as null). */
final class AccessTag {
    private AccessTag() {
    }
}
