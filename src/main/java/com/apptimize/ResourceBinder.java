package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

/** Binds the text size of TextViews, given in sp (scaled by the resources' display metrics). */
final class ResourceBinder {
    static void bind(ViewBinder binder, Resources resources) {
        binder.registerAndBind(ValueKey.create("TextSize", Property.VIEW, TypeConverters.scaled(resources.getDisplayMetrics().scaledDensity),
                ReflectivePropertyAccessor.create(TextView.class, float.class, "TextSize")));
    }
}
