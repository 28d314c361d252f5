/*
 * Registers TabHost's current-tab index as an Integer view property named "CurrentTab", read and
 * written by reflection.
 */
package com.apptimize;

import android.widget.TabHost;

/** Binds the current tab of TabHosts. */
final class TabBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("CurrentTab", Property.VIEW, TypeConverters.forClass(Integer.class),
                ReflectivePropertyAccessor.create(TabHost.class, int.class, "CurrentTab")));
    }
}
