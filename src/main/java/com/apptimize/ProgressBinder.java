/*
 * Registers a "Progress" key whose values convert to Integer and go through ProgressBar's
 * getProgress and setProgress.
 */
package com.apptimize;

import android.widget.ProgressBar;

/** Binds the progress of ProgressBars. */
final class ProgressBinder {
    static void bind(ViewBinder binder) {
        binder.registerAndBind(ValueKey.create("Progress", Property.VIEW, TypeConverters.forClass(Integer.class),
                ReflectivePropertyAccessor.create(ProgressBar.class, int.class, "Progress")));
    }
}
