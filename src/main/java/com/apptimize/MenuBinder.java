package com.apptimize;

import android.widget.Toolbar;

/** Binds the title of Toolbars (the app bar that holds the menu). */
final class MenuBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("Title", Property.VIEW, TypeConverters.forClass(CharSequence.class),
                ReflectivePropertyAccessor.create(Toolbar.class, CharSequence.class, "Title")));
    }
}
