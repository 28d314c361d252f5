package com.apptimize;

/** A property value that refers to a resource (an image URI) rather than holding it; needs an ImageCache handler. */
abstract class ViewBase {
    final Object reference;

    ViewBase(Object reference) {
        this.reference = reference;
    }
}
