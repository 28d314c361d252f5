/*
 * Registers TextView's text as a CharSequence view property named "Text", read and written by
 * reflection.
 */
package com.apptimize;

import android.widget.TextView;

/** Binds the text of TextViews. */
final class TextBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("Text", Property.VIEW, TypeConverters.forClass(CharSequence.class),
                ReflectivePropertyAccessor.create(TextView.class, CharSequence.class, "Text")));
    }
}
