/*
 * Registers one reflective property with the view binder: the int image alpha of ImageView,
 * converted as an Integer.
 */
package com.apptimize;

import android.widget.ImageView;

/** Binds the image alpha of ImageViews. */
final class ImageBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("ImageAlpha", Property.VIEW, TypeConverters.forClass(Integer.class),
                ReflectivePropertyAccessor.create(ImageView.class, int.class, "ImageAlpha")));
    }
}
