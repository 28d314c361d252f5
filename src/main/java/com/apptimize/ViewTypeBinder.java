/*
 * Registers two value keys for every View on a ViewBinder: Visibility converted as an Integer and
 * Alpha as a Float. Each is read and written through a reflective accessor on View with the
 * primitive type int or float.
 */
package com.apptimize;

import android.view.View;

/** Binds the properties that every View has: visibility and alpha. */
final class ViewTypeBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("Visibility", Property.VIEW, TypeConverters.forClass(Integer.class),
                ReflectivePropertyAccessor.create(View.class, int.class, "Visibility")));
        binder.registerAndBind(ValueKey.create("Alpha", Property.VIEW, TypeConverters.forClass(Float.class),
                ReflectivePropertyAccessor.create(View.class, float.class, "Alpha")));
    }
}
