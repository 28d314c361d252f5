/*
 * Registers one reflective property with the view binder: the int divider height of ListView,
 * converted as an Integer.
 */
package com.apptimize;

import android.widget.ListView;

/** Binds the divider height of ListViews. */
final class ListBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("DividerHeight", Property.VIEW, TypeConverters.forClass(Integer.class),
                ReflectivePropertyAccessor.create(ListView.class, int.class, "DividerHeight")));
    }
}
