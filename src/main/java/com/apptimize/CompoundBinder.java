package com.apptimize;

import android.widget.CompoundButton;

/** Binds the checked state of CompoundButtons (check boxes, switches, radio buttons). */
final class CompoundBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("Checked", Property.VIEW, TypeConverters.forClass(Boolean.class),
                ReflectivePropertyAccessor.create(CompoundButton.class, boolean.class, "Checked")));
    }
}
