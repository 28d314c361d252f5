package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Binds the background of Views, given by URI and served by the image cache (resources: the app's, for the views it styles). */
final class SdkConstants {
    static final String TAG = SdkConstants.class.getSimpleName();
    static final String BACKGROUND = "Background";

    static void bind(ViewBinder binder, Resources resources, ImageCache images) {
        binder.registerAndBind(ValueKey.create(BACKGROUND, Property.VIEW, TypeConverters.forImages(images.newFetcher()),
                ReflectivePropertyAccessor.create(View.class, Drawable.class, BACKGROUND)));
    }
}
