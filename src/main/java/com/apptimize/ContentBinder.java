package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Binds the image of ImageViews, given by URI and served by the image cache. */
final class ContentBinder {
    static final String IMAGE = "ImageDrawable";

    static void bind(ViewBinder binder, ImageCache images) {
        binder.registerAndBind(ValueKey.create(IMAGE, Property.VIEW, TypeConverters.forImages(images.newFetcher()),
                ReflectivePropertyAccessor.create(ImageView.class, Drawable.class, "getDrawable", "setImageDrawable")));
    }
}
