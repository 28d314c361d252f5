package com.apptimize;

import android.graphics.drawable.Drawable;

/** Gives the images that an ImageCache holds, by URI, to the image properties of views. */
interface Fetcher {
    Drawable fetch(String uri);

    String uriOf(Drawable drawable);
}
